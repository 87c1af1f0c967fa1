package com.telnetro.readingsystem.base

import android.webkit.WebChromeClient

/**
 * The WebChromeClient of the reader WebView. Extend it and pass it to
 * [TelnetroReadingSystemView.setWebChromeClient] to handle WebView events yourself.
 */
open class TelnetroWebChromeClient : WebChromeClient()
