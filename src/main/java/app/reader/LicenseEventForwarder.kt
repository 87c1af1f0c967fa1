/*
 * Adapts the license engine's listener interface onto ReadingSystemEngineImpl. Each of the five
 * session callbacks (blocked, continued, offline, pending and started) passes its event unchanged
 * to dispatchLicenseEvent, so the handler can tell the kinds apart only from the event data.
 */
package app.reader

import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.listener.OnLicenseEventListener

class LicenseEventForwarder(
    private val handler: ReadingSystemEngineImpl,
) : OnLicenseEventListener {
    override fun onLicenseReadingSessionBlocked(licenseEvent: LicenseEngineEventData) {
        handler.dispatchLicenseEvent(licenseEvent)
    }

    override fun onLicenseReadingSessionContinued(licenseEvent: LicenseEngineEventData) {
        handler.dispatchLicenseEvent(licenseEvent)
    }

    override fun onLicenseReadingSessionOffline(licenseEvent: LicenseEngineEventData) {
        handler.dispatchLicenseEvent(licenseEvent)
    }

    override fun onLicenseReadingSessionPending(licenseEvent: LicenseEngineEventData) {
        handler.dispatchLicenseEvent(licenseEvent)
    }

    override fun onLicenseReadingSessionStarted(licenseEvent: LicenseEngineEventData) {
        handler.dispatchLicenseEvent(licenseEvent)
    }
}
