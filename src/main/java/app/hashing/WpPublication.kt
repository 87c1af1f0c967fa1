package app.hashing

import android.net.Uri
import android.util.Log
import app.audio.AudioSessionManager
import app.bridge2.ConsoleLogSink
import app.bridge2.LogcatLogger
import app.encryption.EncryptionException.InvalidUrlException
import app.manifest.ErrorCode
import app.manifest.UrlUtils.encodePathSegments
import app.manifest.UrlUtils.resolveUrl
import app.manifest.WpManifestHolder
import app.manifest.WpPublicationEntryPage
import app.manifest.WpPublicationException
import app.manifest.hasRelation
import app.navigation.ResultLauncher
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.TelnetroResult.Success
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.audio.AudioTimeline
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.PublicationMetadata
import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioDocument
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioPublication
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpManifest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.jsoup.Jsoup

/**
 * This class represents a single MileDex Audiobook publication. The class can be used to retrieve metadata, spine, or
 * create an audio timeline.
 *
 * @constructor constructs a <code>WpAudioPublication</code> object which wraps the extracted publication resources
 * in a referenceable instance.
 *
 */
class WpPublication private constructor(constructorParams: PublicationConstructorParams) : WpAudioPublication {
    /**
     * Forwarded unchanged to every audio timeline load.
     */
    override val hashSignature: String = constructorParams.hashSignature
    /**
     * metadata properties extracted from publication JSON ('metadata' section).
      */
    private val metadataImpl: WpPublicationMetadataImpl

    /**
     * reference to the underlying extracted publication resources
     */
    override val backingResourceProvider: ResourceProvider = constructorParams.backingResourceProvider

    /**
     * metadata interface reference for the publication
      */
    override val metadata: PublicationMetadata
        get() {
            return metadataImpl
        }

    /**
     * conformance profiles
     *
     * @return List<String> List of profile IRIs
     */
    override val profiles: List<String>
        get() {
            return manifestHolder.processedManifestData.conformsTo
        }

    /**
     * cached spine, built on first access
     */
    private var spineCache: ArrayList<WpAudioDocument>? = null

    /**
     * spine resources. The spine represents an ordered list of <code>WPAudioDocument</code> objects.
     *
     * @return List<WpAudioDocument> the readingOrder Manifest structure with all hrefs resolved against the manifest URL
     */
    override val spine: List<WpAudioDocument>
        get() {
            // Built on first access and reused; nothing clears this cache afterwards.
            spineCache?.let {
                return it
            }

            val readingOrder = manifestHolder.processedManifestData.readingOrder
            val cachedSpine = ArrayList<WpAudioDocument>(readingOrder.size)

            // Each document's index is its position in readingOrder, and its href is resolved
            // against the manifest URL.
            readingOrder.mapIndexed { index, it ->
                val contentUrl = resolveUrl(it.url, manifestHolder.manifestUrl).toString()
                cachedSpine.add(WpAudioDocument(contentUrl, index, it))
            }

            spineCache = cachedSpine
            return cachedSpine
        }

    /**
     * resource manifest wrapping the underlying publication JSON
     *
     * @return resource manifest wrapping the underlying publication JSON
     */
    override val manifest: WpManifest
        get() {
            return manifestHolder
        }

    private var coverImageUrlCache: String? = null

    /**
     * cover image URL
     *
     * @return cover image URL. returns <code>null</code>, if the publication has no cover image.
     */
    override val coverImageUrl: String?
        get() {
            // Only a found URL is cached. With no cover, or one whose URL fails to resolve, the
            // lookup runs again on every access.
            coverImageUrlCache?.let {
                return it
            }

            // readingOrder is searched before resources, so a "cover" link there wins over one in
            // resources.
            val coverImage = (
                    manifestHolder.processedManifestData.readingOrder +
                    manifestHolder.processedManifestData.resources
            ).find { it.hasRelation("cover") }

            val result = coverImage?.let {
                try {
                    resolveUrl(
                        coverImage.url,
                        (manifestHolder.manifestResourceProvider.baseUrl ?: throw InvalidUrlException()).let {
                            resolveUrl(it)
                        }
                    ).toString()
                } catch (error: Exception) {
                    logger.logMessage(WpPublicationException(
                        ErrorCode.INVALID_RESOURCE_URL,
                        "Invalid \"cover\" resource URL: ${coverImage.url}"
                    ).toString())

                    null
                }
            }
            coverImageUrlCache = result
            return result
        }

    /**
     * Sources are tried in order: a doc-toc element in the entry page, then a "contents" item in
     * the spine, then one in resources. The first match wins, and the result is not cached.
     */
    override val navigationResourceUrl: Uri?
        get() {
            // Contents in the primary entry page?
            if (entryPage?.document?.select("[role=doc-toc]")?.first() != null) {
                return entryPage.url
            }

            // Contents in the readingOrder as described using the "contents" link relation?
            this.spine.find { it.linkedResource.hasRelation("contents") }?.let {
                return resolveUrl(it.contentUrl)
            }

            // Contents in the resources as described using the "contents" link relation?
            manifestHolder.processedManifestData.resources.find { it.hasRelation("contents") }?.let {
                // An unresolvable "contents" resource yields null instead of an error, so the
                // caller gets no table of contents.
                return try {
                    resolveUrl(
                        it.url,
                        (manifestHolder.manifestResourceProvider.baseUrl ?: throw InvalidUrlException()).let { baseUrl ->
                            resolveUrl(baseUrl)
                        }
                    )
                } catch (error: Exception) {
                    logger.logMessage(WpPublicationException(
                        ErrorCode.INVALID_RESOURCE_URL,
                        "Invalid resource URL ${it.url}"
                    ).toString())

                    null
                }
            }

            return null
        }

    override suspend fun createAudioTimeline(spineItems: List<WpAudioDocument>): TelnetroResult<AudioTimeline> {
        // The full spine is passed along with the requested items.
        return AudioSessionManager.instance.loadTimeline(spineItems, spine, backingResourceProvider, hashSignature)
    }

    /**
     * While a build is running, pendingNavigation holds it, so concurrent callers await the same
     * result instead of starting a second build.
     */
    private var pendingNavigation: Deferred<TelnetroResult<PublicationNavigation>>? = null
    private var navigation: PublicationNavigation? = null

    override suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigation> {
        // A successful navigation is cached. A failed one is not, so the next call builds again.
        navigation?.let {
            return Success(it)
        } ?: run {
            pendingNavigation?.let {
                return it.await()
            } ?: run {
                // This runs on Dispatchers.Default in a scope of its own, so cancelling the caller
                // does not cancel the build.
                val factoryDeferred = CoroutineScope(Dispatchers.Default).async(start = CoroutineStart.LAZY) {
                    val navFactoryResult = PublicationNavigation.NavigationFactory.createNavigation(
                        this@WpPublication,
                        spine
                    )

                    if (navFactoryResult is Success) {
                        navigation = navFactoryResult.data
                    }

                    // Cleared before the result is returned, so a call after a failure starts a
                    // fresh build.
                    pendingNavigation = null
                    navFactoryResult
                }.also {
                    // Update our own pending job value so that we can easily tell if a job is currently in-progress...
                    pendingNavigation = it
                }

                return factoryDeferred.await() // Wait for the job to complete and return its result...
            }
        }
    }

    override fun fetchPublicationNavigation(
        onSuccess: (ReaderPublicationNavigation) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Runs the suspend variant from a Main-dispatcher scope and passes the result or error to
        // the callbacks.
        val initializationScope = CoroutineScope(Dispatchers.Main)
        ResultLauncher.runBlockWithResult(
            initializationScope,
            ::fetchPublicationNavigation,
            onSuccess,
            onError,
        )
    }

    /**
     * logger
     */
    private val logger: ConsoleLogSink = LogcatLogger

    /**
     * Manifest holder loads the manifest URL if provided in the constructor params.
     */
    private val manifestHolder: WpManifestHolder

    /**
     * Entry page for the publication, if available.
     */
    private val entryPage: WpPublicationEntryPage?

    /**
     * Invoked via <code>WpPublication.Loader</code>.
     *
     * @param constructorParams all required params to initialize this object
     */
    init {
        // Only a publication loaded from an entry page hands that page to the manifest holder. One
        // loaded from a manifest keeps the page just for the table-of-contents lookup.
        this.manifestHolder = WpManifestHolder(
            constructorParams.manifestResourceProvider,
            constructorParams.manifestUrl,
            constructorParams.manifestText,
            if (constructorParams.createdFromManifestUrl) null else constructorParams.entryPage)
        this.entryPage = constructorParams.entryPage
        // Built after manifestHolder, whose processed data it reads.
        this.metadataImpl = WpPublicationMetadataImpl(
            ManifestMetadataBuilder(manifestHolder.processedManifestData).buildData()
        )
    }

    /**
     * loader object responsible for initializing the <code>WPAudioPublication</code> object. This object takes a <code>ResourceProvider</code>,
     * and signature.
     *
     */
    object Loader {
        /**
         * Loads the publication from either <code>publication.json</code> or <code>index.html</code>
         *
         * @param resourceProvider Injected object to get access to publication file content.
         * @param hashSignature Suitable hash signature for the WpPublication
         * @returns initialized <code>WpAudioPublication</code> object
         */
        fun loadFromProvider(resourceProvider: ResourceProvider, hashSignature: String): WpPublication {
            // Holds the publication.json error so the final message can report both attempts.
            var entryPageException: Exception? = null

            try {
                // fetchMetadata acts as an existence check. Any failure here or during loading
                // falls through to index.html.
                resourceProvider.fetchMetadata("publication.json")
                return loadFromManifest(resourceProvider, "publication.json", hashSignature, false)
            } catch (error: Exception) {
                entryPageException = error
            }

            try {
                resourceProvider.fetchMetadata("index.html")
                return loadFromEntryPage(resourceProvider, "index.html", hashSignature)
            } catch (error: Exception) {
                // Both attempts failed. The earlier exceptions survive only as text in this
                // message.
                throw WpPublicationException(
                    ErrorCode.PARSE_ERROR,
                    "Failed to load WpPublication from publication.json or index.html. " +
                    "\"publication.json\" error: $entryPageException, \"index.html\" error: $error"
                )
            }
        }

        /**
         * Loads the publication from the provided manifest URL.
         *
         * @param resourceProvider Injected object to get access to publication file content.
         * @param manifestUrl URL for loading the publication manifest json
         * @param hashSignature Suitable hash signature for the WpPublication
         * @param allowPreview Allows loading the publication for preview purposes
         * @returns initialized <code>WpAudioPublication</code> object
         */
        fun loadFromManifest(
            resourceProvider: ResourceProvider,
            manifestUrl: String,
            hashSignature: String,
            allowPreview: Boolean
        ): WpPublication {
            // Resolve the manifest resource URL
            var manifestResourceUrl: Uri

            try {
                // Resolved against the provider's base URL when it has one, with path segments
                // encoded.
                manifestResourceUrl = resolveUrl(
                    manifestUrl,
                    resourceProvider.baseUrl?.let { resolveUrl(it) }
                ).encodePathSegments()
            } catch (error: Exception) {
                throw WpPublicationException(
                    ErrorCode.INVALID_RESOURCE_URL,
                    "Invalid manifest URL specified: $manifestUrl"
                )
            }

            // Load the manifest content
            var publicationJson: String
            // Fetch and decoding errors propagate as thrown, not wrapped in
            // WpPublicationException.
            val response = resourceProvider.fetch(manifestResourceUrl.toString())
            publicationJson = String(response.asBytes(), Charsets.UTF_8)

            // Resources resolve relative to the manifest URL, not to the provider root.
            val localResourceProvider = BaseUrlResourceProvider(resourceProvider, manifestResourceUrl.toString())

            var entryPage: WpPublicationEntryPage? = null

            // Load the primary entry page, if available.
            if (!allowPreview) {
                // Skipped in preview mode. Because the page is optional, any failure leaves
                // entryPage null.
                try {
                    resourceProvider.fetchMetadata("index.html")

                    val primaryEntryPageUrl = resolveUrl(
                        "index.html",
                        resourceProvider.baseUrl?.let { resolveUrl(it) }
                    ).encodePathSegments()
                    val primaryEntryPageUrlString = primaryEntryPageUrl.toString()
                    val entryResponse = resourceProvider.fetch(primaryEntryPageUrlString)
                    val content = String(entryResponse.asBytes(), Charsets.UTF_8)

                    entryPage = WpPublicationEntryPage(
                        url = primaryEntryPageUrl,
                        document = Jsoup.parse(content, entryResponse.metadata.url)
                    )
                } catch (error: Exception) {
                    // The entry page is optional, so continue without it
                }
            }

            // Load the publication
            return WpPublication(
                PublicationConstructorParams(
                    resourceProvider, true, entryPage,
                    hashSignature, localResourceProvider, manifestResourceUrl, publicationJson
                )
            )
        }

        /**
         * Loads the publication from the provided entry page URL.
         *
         * @param resourceProvider Injected object to get access to publication file content.
         * @param primaryEntryPageUrl URL for loading the primary entry page
         * @param hashSignature Suitable hash signature for the WpPublication
         * @returns initialized <code>WpAudioPublication</code> object
         */
        fun loadFromEntryPage(
            resourceProvider: ResourceProvider,
            primaryEntryPageUrl: String,
            hashSignature: String
        ): WpPublication {
            // Resolve the entrypage resource URL
            var primaryEntryPageResourceUrl: Uri
            // Starts as the entry page URL. A <base> href or a fetched manifest URL can replace
            // it, and the final value becomes the root for resource resolution.
            var baseUrl: Uri
            val providerBaseUrl = resourceProvider.baseUrl?.let { resolveUrl(it) }

            try {
                primaryEntryPageResourceUrl = resolveUrl(
                    primaryEntryPageUrl,
                    providerBaseUrl
                ).encodePathSegments()

                baseUrl = primaryEntryPageResourceUrl
            } catch (error: Exception) {
                throw WpPublicationException(
                    ErrorCode.INVALID_RESOURCE_URL,
                    "Invalid Primary Entry Page URL specified: $primaryEntryPageUrl"
                )
            }

            // Load the entry point page to be used in order to fetch the publication descriptor.
            val entryPageResponse = resourceProvider.fetch(primaryEntryPageResourceUrl.toString())
            val entryPageContent = String(entryPageResponse.asBytes(), Charsets.UTF_8)

            val entryPage = WpPublicationEntryPage(
                primaryEntryPageResourceUrl,
                Jsoup.parse(entryPageContent, entryPageResponse.metadata.url)
            )

            // Load base url if specified in the primary entry page
            entryPage.document.getElementsByTag("base").first()?.attr("href")?.let { href ->
                try {
                    // Resolved against the entry page URL. If the href is invalid, it is logged
                    // and the entry page URL stays the base.
                    baseUrl = resolveUrl(href, primaryEntryPageResourceUrl).encodePathSegments()
                } catch (error: Exception) {
                    WpPublicationException(
                        ErrorCode.PARSE_ERROR,
                        "<base> element in the primary entry page has an invalid href: $href. Reason: $error"
                    ).toString().let {
                        // Logged only when the configured level's ordinal does not exceed that of
                        // ERROR.
                        if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                            Log.e("TelnetroReaderFramework", it)
                        }
                    }
                }
            }

            // Load the entry point page and extract the publication manifest
            lateinit var publicationJson: String

            // A <link rel="publication"> takes precedence. Only without one is the first ld+json
            // script read, and manifestHref is then null.
            val manifestHref = entryPage.document
                .select("link[rel=\"publication\"]")
                .first()
                ?.attr("href")
                ?.let { it } ?: run {
                    // Extract embedded publication json
                    val embeddedJSON = entryPage.document
                        .select("script[type=\"application/ld+json\"]")
                        .first()
                        ?.html()

                    if (embeddedJSON == null) {
                        throw WpPublicationException(
                            ErrorCode.MANIFEST_NOT_FOUND,
                            "Unable to find <link rel=\"publication\" /> or <script type=\"application/ld+json\"> " +
                            "in primary entry page containing the Publication Manifest."
                        )
                    }

                    // Every path that does not throw assigns publicationJson before it is read.
                    publicationJson = embeddedJSON
                    null
            }

            manifestHref?.let {
                // A fragment href is used as a CSS selector on the entry page, so "#manifest"
                // reads the element whose id is "manifest".
                if (it.startsWith('#')) {
                    // Extract embedded publication json
                    val embeddedJSON = entryPage.document.select(manifestHref).first()?.html()

                    if (embeddedJSON == null) {
                        throw WpPublicationException(
                            ErrorCode.INVALID_RESOURCE_URL,
                            "Failed to fetch the publication manifest from " +
                                    "the <link rel=\"publication\"> element with href: $manifestHref"
                        )
                    }

                    publicationJson = embeddedJSON
                } else {
                    // Fetch the publication JSON
                    try {
                        // Resolved against the <base> href when present, otherwise against the
                        // entry page URL.
                        val publicationJsonUrl = resolveUrl(it, baseUrl).encodePathSegments()
                        // The manifest URL becomes the base URL for the manifest's resources
                        baseUrl = publicationJsonUrl
                        val publicationJsonUrlString = publicationJsonUrl.toString()
                        val publicationJsonResponse = resourceProvider.fetch(
                            publicationJsonUrlString
                        )
                        publicationJson = String(publicationJsonResponse.asBytes(), Charsets.UTF_8)
                    } catch (error: Exception) {
                        throw WpPublicationException(
                            ErrorCode.INVALID_RESOURCE_URL,
                            "Failed to fetch the publication manifest from " +
                                    "the <link rel=\"publication\"> element with href: $manifestHref. Reason: $error"
                        )
                    }
                }
            }

            // With embedded JSON, resources resolve against the entry page or its <base>. With a
            // fetched manifest, they resolve against the manifest URL.
            val localResourceProvider = BaseUrlResourceProvider(resourceProvider, baseUrl.toString())

            // Load the publication
            return WpPublication(
                PublicationConstructorParams(
                    resourceProvider, false, entryPage,
                    hashSignature, localResourceProvider, baseUrl, publicationJson
                )
            )
        }
    }
}
