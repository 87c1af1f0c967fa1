/*
 * Five callbacks, one for each license reading-session state: blocked, continued, offline, pending
 * and started, each given the license event data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.LicenseEngineEventData

interface OnLicenseEventListener {
    fun onLicenseReadingSessionBlocked(licenseEvent: LicenseEngineEventData)

    fun onLicenseReadingSessionContinued(licenseEvent: LicenseEngineEventData)

    fun onLicenseReadingSessionOffline(licenseEvent: LicenseEngineEventData)

    fun onLicenseReadingSessionPending(licenseEvent: LicenseEngineEventData)

    fun onLicenseReadingSessionStarted(licenseEvent: LicenseEngineEventData)
}
