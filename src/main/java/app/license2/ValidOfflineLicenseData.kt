/*
 * Pairs an offline license check result with its key and valid-until value.
 */
package app.license2

public data class ValidOfflineLicenseData(
    val apiKey: String,
    val licenseCheckResponse: LicenseCheckResponse,
    val validUntil: Long
)
