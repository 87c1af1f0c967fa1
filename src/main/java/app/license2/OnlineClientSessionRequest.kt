package app.license2

/**
 * Repeats the license check fields and adds session data. elapsedTimeS is a whole number of
 * seconds. publicationSignature and deviceId may be null.
 */
public data class OnlineClientSessionRequest(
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
    val licenseApiKey: String,
    @JvmField
    val licenseApiSecret: String,
    @JvmField
    val responseType: String,
    @JvmField
    val responseVar: String,
    @JvmField
    val elapsedTimeS: Int,
    @JvmField
    val publicationId: String,
    @JvmField
    val readerId: String,
    @JvmField
    val publicationSignature: String?,
    @JvmField
    val deviceId: String?
)
