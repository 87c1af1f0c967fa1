/*
 * Implements an EPUB reader publication whose operations are carried out by the engine across a
 * bridge channel. Each suspend operation calls publicationChannel inside runCatching, turns any
 * thrown exception into a TelnetroResult.Error through mapToTelnetroResult, and on success wraps
 * the reply in a local type such as PublicationNavigation, ContentPositionTimelineImpl,
 * SyncMediaTimelineBridge or ContentLocation. Each callback overload hands its suspend twin to
 * ResultLauncher.runBlockWithResult, which routes the result to onSuccess or onError. Timeline
 * creation draws a fresh id from EngineRequestCounter, uses it for both the request and the
 * returned timeline, then drops the channel's pending entry for it. Option changes are stored
 * locally first and then pushed to the engine as a notification.
 */
package app.reader

import app.bridge.EngineRequestCounter
import app.channel.ContentPositionTimelineChannel
import app.channel.ReaderPublicationBridge
import app.channel.SyncMediaController
import app.channel.TtsSynthesizerRegistry
import app.channel.send
import app.navigation.PublicationNavigation
import app.navigation.ResultLauncher
import app.navigation2.PublicationNavigationWithTimelinePositions
import app.navigation2.ReaderPublicationNavigationItemTimelinePosition
import app.publication.PublicationData
import app.storage.ReaderStorage
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.readingsystem.base.EpubPublicationMetadata
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.MediaOverlaySyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublicationStorage
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.listener.OnPublicationStorageChangedListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reader.EpubReaderPublicationBase

/**
 * A null resourceProvider leaves resource reads to the base class. ioDispatcher can be passed in
 * so provider reads run on a dispatcher other than Dispatchers.IO.
 */
internal class EpubReaderPublicationImpl(
    response: PublicationLoadedResponse,
    options: EpubReaderPublicationOptions,
    encryptionMethods: List<EncryptionMethod>,
    readerPublicationChannel: ReaderPublicationBridge,
    engine: ReadingSystemEngineImpl,
    syncMediaChannel: SyncMediaController,
    ttsChannel: TtsSynthesizerRegistry,
    contentPositionTimelineChannel: ContentPositionTimelineChannel,
    resourceProvider: ResourceProvider? = null,

    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : EpubReaderPublicationBase(
    response = response,
    readerPublicationChannel = readerPublicationChannel,
    ttsChannel = ttsChannel,
    syncMediaChannel = syncMediaChannel,
    engine = engine,
    contentPositionTimelineChannel = contentPositionTimelineChannel,
    resourceProvider = resourceProvider,
), EpubReaderPublication {

    /**
     * This is null when publicationData is not EpubData, because the safe cast fails, and also
     * when the EPUB data has no cover URL.
     */
    override val coverImageUrl: String? = (response.publicationData as? PublicationData.EpubData)?.coverImageUrl

    /**
     * Requires sourcePublication to be a ParsedPublication whose metadata is
     * EpubPublicationMetadata; any other type throws ClassCastException while the object is being
     * built.
     */
    override val sourcePublicationMetadata: EpubPublicationMetadata =
        (sourcePublication as ParsedPublication).metadata as EpubPublicationMetadata

    /**
     * The storage is keyed by publicationId and shares the publication's bridge, so storage
     * requests go through the same channel as the other calls.
     */
    override val readerPublicationStorage: ReaderPublicationStorage =
        ReaderStorage(publicationId, readerPublicationChannel)

    override var options: EpubReaderPublicationOptions = options
        set(value) {
            // Ensures that we do not modify the defaultLocatorUrl
            val newOptions = if (value.defaultLocatorUrl != defaultLocatorUrl) {
                // For example, if the current URL is "a" and the new options carry "b", the stored
                // copy keeps "a" and takes every other field from the new options.
                value.copy(defaultLocatorUrl = defaultLocatorUrl)
            } else {
                value
            }

            // The field is assigned before the notification is sent, so the getter already returns
            // the new options while the engine is being told about them.
            field = newOptions
            // The engine receives newOptions, the adjusted copy, so its options match what the
            // getter returns.
            publicationChannel.bridgeInput.send(
                ReaderPublicationOutgoingNotification.SetEpubOptions(publicationId, newOptions),
                channelId = publicationChannel.channelId,
            )
        }

    /**
     * If two methods share a name, associateBy keeps the last one in the list.
     */
    val encryptionMethodsByName: Map<String, EncryptionMethod> = encryptionMethods.associateBy { it.name }

    /**
     * This list is public and mutable; only addOnPublicationStorageChangedListener guards against
     * duplicates.
     */
    val storageChangedListeners = mutableListOf<OnPublicationStorageChangedListener>()

    /**
     * requestId is passed to the engine unchanged. Timeline mappings are grouped by
     * collectionType, and groupBy keeps engine order within each group, so [toc a, page b, toc c]
     * becomes {toc: [a, c], page: [b]}.
     */
    suspend fun fetchPublicationNavigation2(requestId: Int): TelnetroResult<PublicationNavigationWithTimelinePositions> {
        val result = runCatching {
            publicationChannel.fetchPublicationNavigationWithTimelinePositions(requestId, publicationId)
        }.mapToTelnetroResult()
        return when (result) {
            is TelnetroResult.Success -> {
                val navigationWithTimelinePositions = result.data
                TelnetroResult.Success(
                    PublicationNavigationWithTimelinePositions(
                        publicationNavigation = PublicationNavigation.fromData(navigationWithTimelinePositions.publicationNavigation, publicationId),
                        navItemTimelinePositionMappings = navigationWithTimelinePositions.navItemTimelinePositionMappings
                            .groupBy { it.collectionType }
                            .mapValues { (_, mappings) ->
                                mappings.map { mapping ->
                                    ReaderPublicationNavigationItemTimelinePosition(
                                        itemId = mapping.itemId,
                                        position = mapping.position,
                                        readerDocumentIndexInSpine = mapping.readerDocumentIndexInSpine,
                                    )
                                }
                            },
                    )
                )
            }
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    override fun addOnPublicationStorageChangedListener(listener: OnPublicationStorageChangedListener) {
        // contains compares by equals, so a listener that equals one already added is also
        // skipped.
        if (storageChangedListeners.contains(listener)) {
            // Avoid attaching the same publication storage listener twice
            return
        }

        storageChangedListeners.add(listener)
    }

    override fun removeOnPublicationStorageChangedListener(listener: OnPublicationStorageChangedListener) {
        // Removing a listener that was never added does nothing; remove drops only the first
        // matching entry.
        storageChangedListeners.remove(listener)
    }

    override suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        // With no resourceProvider, the base class fetches the data. Otherwise the read happens on
        // ioDispatcher, and any Exception it throws becomes a TelnetroResult.Error instead of
        // propagating.
        return resourceProvider?.let { provider ->
            try {
                // Only the fetch and the conversion to bytes run on ioDispatcher; the result is
                // built back in the caller's context.
                val bytes = withContext(ioDispatcher) {
                    provider.fetch(resourceUrl).asBytes()
                }
                TelnetroResult.Success(bytes)
            } catch (e: Exception) {
                // The exception is converted so callers always see a TelnetroException on the
                // error path.
                TelnetroResult.Error(e.toTelnetroException())
            }
        } ?: super.fetchResourceData(resourceUrl)
    }

    /**
     * This is the callback form of the suspend fetch above, so it follows the same choice between
     * provider and base class.
     */
    override fun fetchResourceData(resourceUrl: String, onSuccess: (ByteArray) -> Unit, onError: (TelnetroException) -> Unit) {
        ResultLauncher.runBlockWithResult(this, {
            fetchResourceData(resourceUrl)
        }, onSuccess, onError)
    }

    override suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        progressCallback: ((Double) -> Unit)?,
    ): TelnetroResult<ContentPositionTimeline> {
        // Each call gets a new id, so concurrent timeline requests do not share a pending entry or
        // session.
        val sessionId = EngineRequestCounter.nextId()
        val result = runCatching {
            // Only the spine indices are sent to the engine; a null progressCallback is replaced
            // with a no-op lambda because the channel call needs a non-null one.
            publicationChannel.createEpubContentPositionTimeline(
                sessionId,
                publicationId,
                readerDocuments.map { it.indexInSpine },
                options,
                progressCallback ?: {},
            )
        }.mapToTelnetroResult()
        // The request is finished, so its pending entry is no longer needed
        publicationChannel.pendingFunctions.remove(sessionId)
        return when (result) {
            is TelnetroResult.Success -> {
                val contentPositionTimelineData = result.data
                // The timeline keeps the same sessionId, together with the original ReaderDocument
                // objects, so later calls on contentPositionTimelineChannel refer to the
                // engine-side session created here.
                TelnetroResult.Success(
                    ContentPositionTimelineImpl(
                        sessionId = sessionId,
                        length = contentPositionTimelineData.timelineLength,
                        readerDocuments = readerDocuments,
                        serializedData = contentPositionTimelineData.serializedData,
                        unit = contentPositionTimelineData.unit,
                        channel = contentPositionTimelineChannel,
                    )
                )
            }
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    override fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        onSuccess: (ContentPositionTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit,
    ) {
        // progressCallback is non-null in this overload, so the no-op substitution in the suspend
        // version never applies here.
        ResultLauncher.runBlockWithResult(this, {
            createContentPositionTimeline(readerDocuments, options, progressCallback)
        }, onSuccess, onError)
    }

    /**
     * fragment may be null and is passed through unchanged; getContentLocation turns the engine's
     * locator into a ContentLocation.
     */
    override suspend fun fetchContentLocationFromHref(href: String, fragment: String?): TelnetroResult<ContentLocation> {
        val result = runCatching {
            publicationChannel.fetchEpubLocatorFromHref(publicationId, href, fragment)
        }.mapToTelnetroResult()
        return when (result) {
            is TelnetroResult.Success -> TelnetroResult.Success(getContentLocation(result.data.result))
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    override fun fetchContentLocationFromHref(
        href: String,
        fragment: String?,
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.runBlockWithResult(this, {
            fetchContentLocationFromHref(href, fragment)
        }, onSuccess, onError)
    }

    override suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        configuration: MediaOverlaySyncMediaTimelineConfiguration,
        progressCallback: ((Double) -> Unit)?,
    ): TelnetroResult<SyncMediaTimeline> {
        // Every reader document has to belong to this publication
        if (readerDocuments.any { it.readerPublication != this }) {
            // The check compares with != and so uses equals. An empty list passes and is still
            // sent to the engine.
            return TelnetroResult.Error(InvalidReaderPublicationException())
        }

        val readerDocumentIndices = readerDocuments.map { it.indexInSpine }
        // As with content position timelines, this id names both the request and the resulting
        // timeline.
        val sessionId = EngineRequestCounter.nextId()
        val result = runCatching {
            publicationChannel.createEpubSyncMediaTimeline(
                sessionId,
                publicationId,
                readerDocumentIndices,
                configuration,
                progressCallback ?: {},
            )
        }.mapToTelnetroResult()
        // The request is finished, so its pending entry is no longer needed
        publicationChannel.pendingFunctions.remove(sessionId)
        // The timeline's channelId is the sessionId, which destroySyncMediaTimeline later sends
        // back to the engine.
        return when (result) {
            is TelnetroResult.Success -> TelnetroResult.Success(
                SyncMediaTimelineBridge(channelId = sessionId, timelineData = result.data.syncMediaTimelineData, channel = syncMediaChannel)
            )
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    override fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: MediaOverlaySyncMediaTimelineConfiguration,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit,
    ) {
        ResultLauncher.runBlockWithResult(this, {
            createMediaOverlaySyncMediaTimeline(readerDocuments, config, progressCallback)
        }, onSuccess, onError)
    }

    /**
     * Uses a default-constructed configuration, so these overloads behave exactly like the
     * configured ones with default settings.
     */
    override suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: ((Double) -> Unit)?,
    ): TelnetroResult<SyncMediaTimeline> = createMediaOverlaySyncMediaTimeline(readerDocuments, configuration = MediaOverlaySyncMediaTimelineConfiguration(), progressCallback)

    /**
     * Delegates to the callback overload with a default configuration, so results reach onSuccess
     * or onError the same way.
     */
    override fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit,
    ) = createMediaOverlaySyncMediaTimeline(readerDocuments, config = MediaOverlaySyncMediaTimelineConfiguration(), onSuccess, onError, progressCallback)

    override fun destroySyncMediaTimeline(timeline: SyncMediaTimeline) {
        // Only SyncMediaTimelineBridge carries the internalSessionId the engine knows, so other
        // implementations are rejected by throwing instead of returning a TelnetroResult.
        if (timeline !is SyncMediaTimelineBridge) {
            throw IllegalArgumentException("This timeline was not created using the ReadingSystem")
        }

        // The timeline's channelId, which is the sessionId from its creation, tells the engine
        // which timeline to drop. The notification goes over the publication channel, and nothing
        // here waits for a reply.
        val destroyNotification = ReaderPublicationOutgoingNotification.DestroySyncMediaTimeline(timeline.channelId)
        publicationChannel.bridgeInput.send(destroyNotification, publicationChannel.channelId)
    }
}
