package com.telnetro.readingsystem.base

import android.util.Log
import app.reader.ReadingSystemLicenseHolder
import com.telnetro.readingsystem.exception.ConfigAlreadyInitializedException
import com.telnetro.readingsystem.listener.OnLicenseEventListener

object TelnetroReaderFramework {
    const val versionCode: Long = 1941
    const val versionName: String = "4.6.3"

    /**
     * Log level used for the WebView.
     *
     * Default: ERROR
     */
    var webViewLogLevel: WebViewLogLevel = WebViewLogLevel.ERROR

    /**
     * Set debug mode for the framework.
     *
     * Default: false
     */
    var debugEnabled: Boolean = false

    /**
     * Set diagnostics mode for the framework.
     *
     * Default: false
     */
    var diagnosticsEnabled: Boolean = false

    /**
     * Does the framework use the native resource provider? Defaults to true.
     */
    var useNativeResourceProvider: Boolean = true

    /**
     * Logs an error of the framework, unless [webViewLogLevel] is set past ERROR.
     */
    internal fun logError(message: String) {
        if (webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
            Log.e("TelnetroReaderFramework", message)
        }
    }

    /**
     *
     * Add a listener triggered when events related to the Reading System License occur.
     * A listener that is already registered is not added again.
     *
     * @param listener the listener being added
     *
     */
    fun addOnLicenseEventListener(listener: OnLicenseEventListener) {
        // Adding a listener that is already registered does nothing, so each listener is notified
        // at most once.
        ReadingSystemLicenseHolder.registeredItems.also { listeners ->
            if (listeners.contains(listener)) return
            listeners.add(listener)
        }
    }

    /**
     * Remove a handled listener [OnLicenseEventListener]
     *
     * @param listener the listener being removed
     *
     */
    fun removeOnLicenseEventListener (listener: OnLicenseEventListener) {
        ReadingSystemLicenseHolder.registeredItems.remove(listener)
    }

    /**
     *
     * Set Reading System License Options
     *
     * @param licenseApiKey the API Key generated in the Reading System Dashboard
     * @param licenseApiSecret the API Secret corresponding to the provided API Key
     * @throws IllegalArgumentException Throws when a blank [licenseApiKey] or [licenseApiSecret] is used
     * @throws IllegalArgumentException Throws when an invalid License API key is used
     * @throws ConfigAlreadyInitializedException Throws when already initialized
     *
     * @see [OnLicenseEventListener]
     */

    fun setLicenseOptions (licenseApiKey: String, licenseApiSecret: String) {
        // All argument checks run before the already-initialized check. Invalid input
        // therefore throws IllegalArgumentException even after initialization, and nothing is
        // assigned.
        require(licenseApiKey.isNotBlank()) { "Api key cannot be blank." }
        // The whole key must match uuidPattern, not just part of it.
        require(ReadingSystemLicenseHolder.uuidPattern.matches(licenseApiKey)) { "Invalid License API Key" }
        require(licenseApiSecret.isNotBlank()) { "Api secret cannot be blank." }
        // Only apiKey marks the options as set. Options can be set once; nothing here clears
        // them.
        if (ReadingSystemLicenseHolder.apiKey != null) {
            throw ConfigAlreadyInitializedException()
        }
        // Both values are assigned only after every check has passed.
        ReadingSystemLicenseHolder.apiKey = licenseApiKey
        ReadingSystemLicenseHolder.apiSecret = licenseApiSecret

    }

}
