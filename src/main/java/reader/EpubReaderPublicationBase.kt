/*
 * Adapts one loaded publication to the ReaderPublication interface by forwarding requests over
 * channel objects to a separate reading engine. Each callback-style method hands its suspend
 * counterpart to runBlockWithResult, which reports the outcome through onSuccess or onError. Each
 * suspend method catches any exception and turns it into TelnetroResult.Error through
 * toTelnetroException. The spine, sync media formats and timeline units are fixed at construction
 * from ReaderPublicationData. The navigation tree is fetched lazily and cached in
 * publicationNavigation.
 */
package reader

import app.bridge.EngineRequestCounter
import app.channel.ContentPositionTimelineChannel
import app.channel.ReaderPublicationBridge
import app.channel.SyncMediaController
import app.channel.TtsSynthesizerRegistry
import app.reader.AnnotationLayerImpl
import app.reader.ParsedPublication
import app.reader.PublicationLoadedResponse
import app.reader.ReaderDocumentImpl
import app.reader.ReadingSystemEngineImpl
import app.reader.ResourceIdentifier
import app.reader.SyncMediaTimelineBridge
import app.reader.TtsNotificationSender
import app.reader.WebContentLocation
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.Publication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.TtsSyncMediaTimelineConfiguration
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.IncorrectNavigationItemPublication
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationNavigationItem
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.navigation.NavigationItem
import app.navigation.PublicationNavigation
import app.navigation.runBlockWithResult
import app.publication.PublicationData
import kotlin.coroutines.CoroutineContext

/**
 * Open base class; only fetchResourceData and availableContentPositionTimelineUnits may be
 * overridden, while the other members are final.
 */
open class EpubReaderPublicationBase(
    val publicationId: Int,
    val resourceAccessId: ResourceIdentifier,
    engine: ReadingSystemEngineImpl,
    publicationData: PublicationData,
    val publicationChannel: ReaderPublicationBridge,
    val syncMediaChannel: SyncMediaController,
    val ttsChannel: TtsSynthesizerRegistry,
    readerPublicationData: ReaderPublicationData,
    val contentPositionTimelineChannel: ContentPositionTimelineChannel,
    val resourceProvider: ResourceProvider?
) : ReaderPublication, CoroutineScope {

    /**
     * Keeps the engine under its interface type, so callers see only ReadingSystemEngine.
     */
    val engine: ReadingSystemEngine = engine

    /**
     * The getter returns Dispatchers.Main alone, so this scope carries no Job and has nothing of
     * its own to cancel.
     */
    final override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Stays null until fetchPublicationNavigation first succeeds, and then holds the cached
     * result.
     */
    var publicationNavigation: PublicationNavigation? = null

    /**
     * Must stay above spine, because property initializers run in declaration order and spine
     * reads sourcePublication.
     */
    final override val sourcePublication: Publication = ParsedPublication(publicationData)

    /**
     * Each reader document is paired with a source spine entry by
     * sourceContentDocumentIndexInSpine. For example, index 2 selects the third source document.
     * An index out of range throws during construction.
     */
    final override val spine: List<ReaderDocument> = readerPublicationData.spine.map { readerDocumentData ->
        ReaderDocumentImpl(
            readerPublicationImpl = this,
            readerDocumentData = readerDocumentData,
            sourceContentDocument = (sourcePublication as ParsedPublication).spine[readerDocumentData.sourceContentDocumentIndexInSpine],
            publicationChannel = publicationChannel
        )
    }

    final override val availableSyncMediaFormats: List<SyncMediaFormat> = readerPublicationData.availableSyncMediaFormats

    final override val defaultLocatorUrl: String = readerPublicationData.defaultLocatorUrl

    override val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit> =
        readerPublicationData.availableContentPositionTimelineUnits

    /**
     * Convenience constructor that reads the id, the resource access id and both data objects from
     * a PublicationLoadedResponse.
     */
    constructor(
        response: PublicationLoadedResponse,
        readerPublicationChannel: ReaderPublicationBridge,
        ttsChannel: TtsSynthesizerRegistry,
        syncMediaChannel: SyncMediaController,
        engine: ReadingSystemEngineImpl,
        contentPositionTimelineChannel: ContentPositionTimelineChannel,
        resourceProvider: ResourceProvider?
    ) : this(
        publicationId = response.publicationId,
        resourceAccessId = response.resourceAccessId,
        engine = engine,
        publicationData = response.publicationData,
        publicationChannel = readerPublicationChannel,
        syncMediaChannel = syncMediaChannel,
        ttsChannel = ttsChannel,
        readerPublicationData = response.readerPublicationData,
        contentPositionTimelineChannel = contentPositionTimelineChannel,
        resourceProvider = resourceProvider,
    )

    /**
     * The one-argument call inside the block resolves to the suspend overload below, not to this
     * method.
     */
    final override fun fetchContentLocation(
        navigationItem: ReaderPublicationNavigationItem,
        onSuccess: (contentLocation: ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        runBlockWithResult({ fetchContentLocation(navigationItem) }, onSuccess, onError)
    }

    final override fun fetchPublicationNavigation(
        onSuccess: (ReaderPublicationNavigation) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        runBlockWithResult({ fetchPublicationNavigation() }, onSuccess, onError)
    }

    /**
     * Not final, so a subclass can read resources some other way, and this callback form calls
     * whichever override applies.
     */
    override fun fetchResourceData(
        resourceUrl: String,
        onSuccess: (ByteArray) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        runBlockWithResult({ fetchResourceData(resourceUrl) }, onSuccess, onError)
    }

    /**
     * Renames config and progressCallback to the suspend overload's parameter names.
     */
    final override fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: TtsSyncMediaTimelineConfiguration,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (progress: Double) -> Unit
    ) {
        runBlockWithResult(
            block = {
                createTtsSyncMediaTimeline(
                    readerDocuments = readerDocuments,
                    ttsSyncMediaTimelineConfiguration = config,
                    onProgress = progressCallback
                )
            },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * Builds the location locally from the locator, without a request over the channel.
     */
    final override fun getContentLocation(locator: SimpleLocatorData): ContentLocation {
        return WebContentLocation(
            locator = locator,
            channel = publicationChannel,
            publication = this
        )
    }

    /**
     * Sends the spine indices of the chosen documents to the engine and wraps the returned
     * timeline data in a SyncMediaTimelineBridge tied to this request id.
     */
    final override suspend fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        ttsSyncMediaTimelineConfiguration: TtsSyncMediaTimelineConfiguration,
        onProgress: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimeline> {
        // For example, documents at spine positions 0 and 3 become [0, 3]. The return inside map
        // exits the whole function at the first document from another publication. That happens
        // before a request id is taken or a synthesizer is registered.
        val spineIndicies = readerDocuments.map { readerDocument ->
            if (readerDocument.readerPublication != this) {
                return TelnetroResult.Error(InvalidReaderPublicationException())
            }

            readerDocument.indexInSpine
        }

        // Post-increment, so this request gets the counter's current value and the next request
        // gets one more.
        val requestId = EngineRequestCounter.value++

        val timelineResponse = runCatching {
            // A layer that is not an AnnotationLayerImpl, or no layer, passes null and asks
            // for no highlight layer.
            val highlightLayerId = (ttsSyncMediaTimelineConfiguration.highlightLayer as? AnnotationLayerImpl)?.layerId
            // Registers the caller's synthesizer, and the returned id is how the engine refers to
            // it in the request.
            val ttsSynthesizerId = ttsChannel.addSynthesizer(ttsSyncMediaTimelineConfiguration.ttsSynthesizer)

            val response = publicationChannel.createTtsSyncMediaTimeline(
                requestId,
                publicationId,
                spineIndicies,
                highlightLayerId,
                ttsSynthesizerId,
                ttsSyncMediaTimelineConfiguration.rendererOptions,
                ttsSyncMediaTimelineConfiguration.contentTransformOptions,
                onProgress
            )

            // Runs only after the engine has answered. If createTtsSyncMediaTimeline throws, the
            // synthesizer is never initialized.
            ttsSyncMediaTimelineConfiguration.ttsSynthesizer.init(TtsNotificationSender(ttsSynthesizerId, ttsChannel))

            response
        }.also {
            // `also` runs on both success and failure, so the pending entry for this request id is
            // removed either way.
            publicationChannel.pendingFunctions.remove(requestId)
        }.fold(
            onSuccess = { response ->
                TelnetroResult.Success<SyncMediaTimeline>(SyncMediaTimelineBridge(requestId, response.syncMediaTimelineData, syncMediaChannel))
            },
            onFailure = { error ->
                TelnetroResult.Error(error.toTelnetroException())
            }
        )

        return timelineResponse
    }

    /**
     * Both checks throw inside runCatching, so a failed check comes back as TelnetroResult.Error
     * and not as an exception.
     */
    final override suspend fun fetchContentLocation(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<ContentLocation> {
        return runCatching {
            if (navigationItem !is NavigationItem) {
                throw InvalidReaderPublicationNavigationItem()
            }
            if (navigationItem.spineIndex != publicationId) {
                throw IncorrectNavigationItemPublication()
            }
            // The navigation item's id is sent as its index within the publication's navigation.
            val locator = publicationChannel.fetchLocatorFromNavigationItem(
                publicationId = publicationId,
                navigationItemIndex = navigationItem.id
            )
            WebContentLocation(
                locator,
                publicationChannel,
                this,
            )
        }.fold(
            onSuccess = { TelnetroResult.Success<ContentLocation>(it) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) }
        )
    }

    /**
     * Reads and writes the cache on the main dispatcher, the same dispatcher this class uses as
     * its scope.
     */
    final override suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigation> {
        return withContext(Dispatchers.Main) {
            runCatching {
                // The navigation is fetched once and then reused.
                publicationNavigation ?: PublicationNavigation.fromData(publicationChannel.fetchNavigation(publicationId), publicationId).also {
                    publicationNavigation = it
                }
            }.fold(
                onSuccess = { TelnetroResult.Success<ReaderPublicationNavigation>(it) },
                onFailure = { TelnetroResult.Error(it.toTelnetroException()) }
            )
        }
    }

    /**
     * The resource URL is passed unchanged as the path, and the engine returns the whole resource
     * as one byte array.
     */
    override suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        return runCatching {
            publicationChannel.readResourceStream(
                publicationId = publicationId,
                path = resourceUrl
            )
        }.fold(
            onSuccess = { TelnetroResult.Success<ByteArray>(it) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) }
        )
    }
}
