/*
 * Holds a license check result: id, status, read-duration and offline-day limits.
 */
package app.license2

public data class LicenseCheckResponse(
    val includeValidationData: Boolean,
    val licenseId: String,
    val minReadDurationS: Int,
    val maxOfflineDays: Int,
    val type: LicenseStatus
)
