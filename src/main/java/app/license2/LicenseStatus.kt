package app.license2

/**
 * The status the licence server answers with. [value] is the text sent and stored, [key] the text
 * looked up when a stored licence is read back.
 */
enum class LicenseStatus(val value: String) {
    LICENSE_VALID("LICENSE_VALID"),
    PENDING("PENDING"),
    LICENSE_REVOKED("LICENSE_REVOKED"),
    INVALID_LICENSE_API_KEY("INVALID_LICENSE_API_KEY"),
    INVALID_LICENSE_API_SECRET("INVALID_LICENSE_API_SECRET"),
    LICENSE_DEACTIVATED("LICENSE_DEACTIVATED"),
    ORIGIN_BLOCKED("ORIGIN_BLOCKED");

    val key: String
        get() = value

    companion object {
        val byValue: Map<String, LicenseStatus> = values().associateBy { it.value }

        val responseTypeMap: Lazy<Map<String, LicenseStatus>> = lazy(ResponseTypeMap())
    }
}
