package app.license2

/**
 * Body of a license check. clientOs and clientVersion have defaults, so callers pass only the key,
 * secret and response fields.
 */
public data class LicenseCheckRequest(
    /**
     * The operating system of the client that performed this request, always "Android".
     */
    @JvmField
    public val clientOs: String = "Android",
    /**
     * The reading SDK version of the client that performed this request.
     */
    @JvmField
    public val clientVersion: String = "4.6.3",
    @JvmField
    public val licenseApiKey: String,
    @JvmField
    public val licenseApiSecret: String,
    @JvmField
    public val responseType: String,
    @JvmField
    public val responseVar: String
)
