/*
 * Callback for a copy, given the reader view event data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ReaderViewEngineEventData

interface OnClipboardEventListener {
    fun onCopy(event: ReaderViewEngineEventData)
}
