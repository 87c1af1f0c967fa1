/*
 * Writes web console messages to Logcat under one tag, filtered by the framework's
 * webViewLogLevel. logMessage logs at error priority when the level is at or below ERROR;
 * logWarning logs at warning priority when it is at or below WARNING.
 */
package app.bridge2

import android.util.Log
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel

object LogcatLogger : ConsoleLogSink {
    private const val WEB_VIEW_LOG_TAG = "TelnetroReaderFramework";

    override fun logMessage(message: String) {
        if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
            Log.e(WEB_VIEW_LOG_TAG, message)
        }
    }

    override fun logWarning(message: String) {
        if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.WARNING) {
            Log.w(WEB_VIEW_LOG_TAG, message)
        }
    }

}
