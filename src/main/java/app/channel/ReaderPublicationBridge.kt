/*
 * ReaderPublicationBridge is the native-bridge channel for the reader-publication channel id. Most
 * methods follow one pattern: build a ReaderPublicationOutgoingRequest, send it through
 * bridgeInput with channelId, await the reply, cast it to the matching
 * ReaderPublicationIncomingResponse and return one field or the whole response. The timeline
 * creation methods first store a progress callback in pendingFunctions under the publication id,
 * then send their request. decryptResource handles the opposite direction: it resolves a
 * publication through interactor, which must be set beforehand, and decrypts a base64 payload
 * locally. readResourceStream and pumpResourceStream read a resource in chunks, decoding each
 * base64 chunk on ioDispatcher into one shared buffer.
 */
package app.channel

import android.util.Base64
import app.reader.EpubReaderPublicationImpl
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationStorageEntry
import com.telnetro.readingsystem.base.ContentBlockData
import com.telnetro.readingsystem.base.ContentBlockTargetFetchMode
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.MediaOverlaySyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.ReaderPublicationStorageAreaType
import com.telnetro.readingsystem.base.WebClientFetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.WebClientReaderPublicationNavigationData
import com.telnetro.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions
import com.telnetro.readingsystem.exception.DecryptionFailException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import java.io.ByteArrayOutputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * The class is its own coroutine scope bound to the main thread. ioDispatcher defaults to
 * Dispatchers.IO and is used only for decoding and writing resource stream chunks.
 */
class ReaderPublicationBridge(val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) :
    NativeBridgeChannel(), CoroutineScope {
    /**
     * The getter rebuilds the context on every read, combining the main dispatcher with the single
     * job. Coroutines launched in this scope therefore share one parent, and cancelling job
     * cancels all of them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    /**
     * This is a plain Job rather than a SupervisorJob, so under standard coroutine rules a child
     * that fails with an exception cancels the job and its other children.
     */
    private val job: CompletableJob = Job()

    /**
     * Passed to every sendRequest call in this class, so each request is sent on the
     * reader-publication channel.
     */
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.READER_PUBLICATION

    @JvmField
    var interactor: PublicationReaderFactory? = null

    // Progress callbacks of timeline creation requests, keyed by publication id
    val pendingFunctions = mutableMapOf<Int, (Double) -> Unit>()

    fun setInteractor(interactor: PublicationReaderFactory) {
        this.interactor = interactor
    }

    /**
     * Decodes the request's base64 payload, looks up the named encryption method on the EPUB
     * publication and decrypts with the resource metadata and XML encryption info, then re-encodes
     * the result. A null at any step ends in DecryptionFailException: no interactor, a publication
     * that is not an EpubReaderPublicationImpl, an unknown method name, or a decrypt result of
     * null. For example, a method name missing from encryptionMethodsByName skips decrypt, leaves
     * result null and throws.
     */
    @Throws(DecryptionFailException::class)
    fun decryptResource(request: ReaderPublicationIncomingRequest): ReaderPublicationOutgoingResponse.DecryptResource {
        // Narrows the request to DecryptResource so that its publicationId, base64 and encryption
        // fields can be read.
        val decryptResourceRequest = when (request) {
            is ReaderPublicationIncomingRequest.DecryptResource -> request
        }

        // With a null interactor the safe call yields null, which falls through to the else branch
        // and produces a null result.
        val result = when (val publication = interactor?.createReader2(decryptResourceRequest.publicationId)) {
            is EpubReaderPublicationImpl -> {
                // NO_WRAP is used for both decoding and encoding, so the returned string contains
                // no line breaks. Malformed base64 makes Android's Base64.decode throw
                // IllegalArgumentException, which is not caught here and surfaces as that
                // exception rather than DecryptionFailException.
                publication.encryptionMethodsByName[decryptResourceRequest.encryptionMethodName]
                    ?.decrypt(
                        Base64.decode(decryptResourceRequest.base64, Base64.NO_WRAP),
                        decryptResourceRequest.resourceMetadata,
                        decryptResourceRequest.xmlEncryptionInfo
                    )
                    ?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
            }
            else -> null
        }

        return result?.let {
            ReaderPublicationOutgoingResponse.DecryptResource(it)
        } ?: throw DecryptionFailException()
    }

    suspend fun setStorageItems(
        publicationId: Int,
        storageAreaType: ReaderPublicationStorageAreaType,
        items: List<ReaderPublicationStorageEntry>,
        emitStorageChangedEngineEvent: Boolean
    ): Any {
        // Any exception other than cancellation is caught and turned into Unit, including a failed
        // cast of the response. Callers get either the StorageSetItems response or Unit; only
        // cancellation propagates.
        return try {
            // The emitStorageChangedEngineEvent flag and the storage area type are forwarded
            // unchanged in the request.
            bridgeInput.sendRequest(
                ReaderPublicationOutgoingRequest.StorageSetItems(
                    publicationId,
                    storageAreaType,
                    items,
                    emitStorageChangedEngineEvent
                ),
                channelId
            ).await() as ReaderPublicationIncomingResponse.StorageSetItems
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so without this rethrow the broader
            // catch below would swallow it. A cancelled caller would then carry on with Unit
            // instead of stopping.
            throw e
        } catch (e: Exception) {
            Unit
        }
    }

    /**
     * Wraps the locator in WebClientLocation.Locator and returns the reply's text. Unlike
     * setStorageItems, this method catches nothing: send failures and a reply of another type,
     * which fails the cast with ClassCastException, reach the caller.
     */
    suspend fun fetchLocationTextContent(publicationId: Int, location: SimpleLocatorData): String {
        val response = bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.LocationTextContent(
                publicationId,
                WebClientLocation.Locator(location)
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationTextContent

        return response.result
    }

    /**
     * Sends maxLength together with the locator and returns the reply's result string unchanged.
     */
    suspend fun fetchLocationTextContentAfter(
        publicationId: Int,
        location: SimpleLocatorData,
        maxLength: Int
    ): String {
        val response = bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.LocationTextContentAfter(
                publicationId,
                WebClientLocation.Locator(location),
                maxLength
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationTextContentAfter

        return response.result
    }

    /**
     * Mirrors fetchLocationTextContentAfter with a LocationTextContentBefore request and reply.
     */
    suspend fun fetchLocationTextContentBefore(
        publicationId: Int,
        location: SimpleLocatorData,
        maxLength: Int
    ): String {
        val response = bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.LocationTextContentBefore(
                publicationId,
                WebClientLocation.Locator(location),
                maxLength
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationTextContentBefore

        return response.result
    }

    /**
     * Returns the reader document indexes listed in the reply for the given location.
     */
    suspend fun fetchLocationReaderDocuments(
        publicationId: Int,
        location: SimpleLocatorData
    ): List<Int> {
        val response = bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.LocationFetchReaderDocuments(
                publicationId,
                WebClientLocation.Locator(location)
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationFetchReaderDocuments

        return response.readerDocumentIndexes
    }

    /**
     * Takes a ready WebClientLocation.Locator instead of wrapping a SimpleLocatorData itself. The
     * return type is inferred from the reply's contentBlockTargets.
     */
    suspend fun fetchLocationContentBlockTargets(
        publicationId: Int,
        location: WebClientLocation.Locator,
        mode: ContentBlockTargetFetchMode
    ) = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationFetchContentBlockTargets(
            publicationId,
            location,
            mode
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationFetchContentBlockTargets).contentBlockTargets

    /**
     * Fetches the content block tree of one reader document and returns the reply's contentBlocks
     * list.
     */
    suspend fun fetchContentBlockTree(
        publicationId: Int,
        readerDocumentIndex: Int
    ): List<ContentBlockData> {
        val response = bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.FetchContentBlockTree(
                publicationId,
                readerDocumentIndex
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.FetchContentBlockTree

        return response.contentBlocks
    }

    /**
     * The four indexes and offsets are forwarded in parameter order, and the locator from the
     * reply is returned.
     */
    suspend fun fetchLocatorFromContentBlock(
        publicationId: Int,
        sourceDocumentIndex: Int,
        sourceContentBlockIndex: Int,
        characterOffset: Int,
        sourceCharacterOffsetLength: Int
    ): SimpleLocatorData = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.FetchLocatorFromContentBlock(
            publicationId,
            sourceDocumentIndex,
            sourceContentBlockIndex,
            characterOffset,
            sourceCharacterOffsetLength
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.FetchLocatorFromContentBlock).locator

    /**
     * Resolves a navigation item index to the locator returned in the reply.
     */
    suspend fun fetchLocatorFromNavigationItem(
        publicationId: Int,
        navigationItemIndex: Int
    ): SimpleLocatorData = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.FetchLocatorFromNavigationItem(
            publicationId,
            navigationItemIndex
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.FetchLocatorFromNavigationItem).locator

    /**
     * Requests a locator covering the reader document at readerDocumentIndex and returns the
     * reply's locator.
     */
    suspend fun fetchLocatorForEntireDocument(
        publicationId: Int,
        readerDocumentIndex: Int
    ): SimpleLocatorData = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.FetchLocatorForEntireDocument(
            publicationId,
            readerDocumentIndex
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.FetchLocatorForEntireDocument).locator

    /**
     * The location is wrapped as a Locator, and the options object is passed through as given.
     */
    suspend fun fetchNavigationItemReferences(
        publicationId: Int,
        location: SimpleLocatorData,
        options: FetchNavigationItemReferencesOptions
    ): WebClientFetchNavigationItemReferencesResultData = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.FetchNavigationItemReferences(
            publicationId,
            WebClientLocation.Locator(location),
            options
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.FetchNavigationItemReferences).result

    /**
     * Returns the publicationNavigation field of the Navigation reply.
     */
    suspend fun fetchNavigation(publicationId: Int): WebClientReaderPublicationNavigationData = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.Navigation(
            publicationId
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.Navigation).publicationNavigation

    /**
     * Returns the whole reply rather than one field. A null textFragment is sent as null.
     */
    suspend fun fetchEpubLocatorFromHref(
        publicationId: Int,
        href: String,
        textFragment: String?
    ): ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref = bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.EpubFetchLocatorFromHref(
            publicationId,
            href,
            textFragment
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref

    /**
     * timeoutMs only travels inside the request; this method puts no timeout on its own await.
     */
    suspend fun fetchPublicationNavigationWithTimelinePositions(
        publicationId: Int,
        timeoutMs: Int
    ): ReaderPublicationIncomingResponse.FetchPublicationNavigationWithTimelinePositions = bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.FetchPublicationNavigationWithTimelinePositions(
            publicationId,
            timeoutMs
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.FetchPublicationNavigationWithTimelinePositions

    /**
     * Returns the collapsed locator from the reply's result.
     */
    suspend fun locationCollapseToStart(publicationId: Int, location: SimpleLocatorData): SimpleLocatorData = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationCollapseToStart(
            publicationId,
            WebClientLocation.Locator(location)
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationCollapseToStart).result

    /**
     * Same as locationCollapseToStart but sends LocationCollapseToEnd.
     */
    suspend fun locationCollapseToEnd(publicationId: Int, location: SimpleLocatorData): SimpleLocatorData = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationCollapseToEnd(
            publicationId,
            WebClientLocation.Locator(location)
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationCollapseToEnd).result

    /**
     * The first location is always sent as a Locator, while otherLocation can be any
     * WebClientLocation. locationContains, locationIntersects, locationIsAfter and
     * locationIsBefore follow the same shape.
     */
    suspend fun locationEquals(
        publicationId: Int,
        location: SimpleLocatorData,
        otherLocation: WebClientLocation
    ): Boolean = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationEquals(
            publicationId,
            WebClientLocation.Locator(location),
            otherLocation
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationEquals).result

    /**
     * Builds a range from a locator start and any WebClientLocation end, and returns the locator
     * from the reply.
     */
    suspend fun locationCreateRange(
        publicationId: Int,
        startLocation: SimpleLocatorData,
        endLocation: WebClientLocation
    ): SimpleLocatorData = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationCreateRange(
            publicationId,
            WebClientLocation.Locator(startLocation),
            endLocation
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationCreateRange).result

    /**
     * Sends outerLocation as a Locator and innerLocation as given, and returns the Boolean result
     * from the reply.
     */
    suspend fun locationContains(
        publicationId: Int,
        outerLocation: SimpleLocatorData,
        innerLocation: WebClientLocation
    ): Boolean = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationContains(
            publicationId,
            WebClientLocation.Locator(outerLocation),
            innerLocation
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationContains).result

    /**
     * Returns the Boolean result of a LocationIntersects request for the two locations.
     */
    suspend fun locationIntersects(
        publicationId: Int,
        location: SimpleLocatorData,
        otherLocation: WebClientLocation
    ): Boolean = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationIntersects(
            publicationId,
            WebClientLocation.Locator(location),
            otherLocation
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationIntersects).result

    /**
     * Returns the Boolean result of a LocationIsAfter request.
     */
    suspend fun locationIsAfter(
        publicationId: Int,
        location: SimpleLocatorData,
        otherLocation: WebClientLocation
    ): Boolean = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationIsAfter(
            publicationId,
            WebClientLocation.Locator(location),
            otherLocation
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationIsAfter).result

    /**
     * Returns the Boolean result of a LocationIsBefore request.
     */
    suspend fun locationIsBefore(
        publicationId: Int,
        location: SimpleLocatorData,
        otherLocation: WebClientLocation
    ): Boolean = (bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.LocationIsBefore(
            publicationId,
            WebClientLocation.Locator(location),
            otherLocation
        ),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationIsBefore).result

    /**
     * The callback is stored before the request is sent, so it is already present in
     * pendingFunctions while the request is outstanding. Entries are keyed by publication id only.
     * If publication 7 first starts this timeline and then a TTS timeline, both register under 7
     * and the later callback replaces the earlier one.
     */
    suspend fun createEpubContentPositionTimeline(
        publicationId: Int,
        timelineId: Int,
        resourceIds: List<Int>,
        options: EpubContentPositionTimelineOptions,
        onProgress: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline {
        pendingFunctions[publicationId] = onProgress

        return bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.CreateEpubContentPositionTimeline(
                publicationId,
                timelineId,
                resourceIds,
                options
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline
    }

    /**
     * Same pattern as the EPUB variant but sends no options. onProgress is again stored under
     * publicationId before sending.
     */
    suspend fun createPdfContentPositionTimeline(
        publicationId: Int,
        timelineId: Int,
        resourceIds: List<Int>,
        onProgress: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline {
        pendingFunctions[publicationId] = onProgress

        return bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.CreatePdfContentPositionTimeline(
                publicationId,
                timelineId,
                resourceIds
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline
    }

    /**
     * Only config.audioRendererOptions goes into the request; no other part of config is read
     * here.
     */
    suspend fun createEpubSyncMediaTimeline(
        publicationId: Int,
        timelineId: Int,
        resourceIds: List<Int>,
        config: MediaOverlaySyncMediaTimelineConfiguration,
        onProgress: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline {
        pendingFunctions[publicationId] = onProgress

        return bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.CreateEpubSyncMediaTimeline(
                publicationId,
                timelineId,
                resourceIds,
                config.audioRendererOptions
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline
    }

    /**
     * The request constructor takes readingOrderItemIndex before synchronizationTimelineId, which
     * is the reverse of this method's parameter order. A nullable synchronizationTimelineId is
     * forwarded as is.
     */
    suspend fun createTtsSyncMediaTimeline(
        publicationId: Int,
        timelineId: Int,
        readerDocumentIndexes: List<Int>,
        synchronizationTimelineId: Int?,
        readingOrderItemIndex: Int,
        rendererOptions: SyncMediaTtsContentBlockRendererOptions,
        transformationOptions: SyncMediaTtsTimelineContentTransformationOptions,
        onProgress: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline {
        pendingFunctions[publicationId] = onProgress

        return bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.CreateTtsSyncMediaTimeline(
                publicationId,
                timelineId,
                readerDocumentIndexes,
                readingOrderItemIndex,
                synchronizationTimelineId,
                rendererOptions,
                transformationOptions
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline
    }

    /**
     * Sends ResourceStreamNext with the given id. pumpResourceStream calls this method with a
     * stream id from a ResourceStreamStart reply.
     */
    suspend fun nextResourceStreamChunk(
        publicationId: Int
    ): ReaderPublicationIncomingResponse.ResourceStreamNext = bridgeInput.sendRequest(
        ReaderPublicationOutgoingRequest.ResourceStreamNext(publicationId),
        channelId
    ).await() as ReaderPublicationIncomingResponse.ResourceStreamNext

    /**
     * Starts a stream for path and decodes the first chunk into a buffer, then pulls further
     * chunks only if the stream is not finished. For example, a start reply of 4 base64 characters
     * decodes to 3 bytes with done false, and two more chunks follow until one arrives with done
     * true. The result is all decoded bytes in arrival order.
     */
    suspend fun readResourceStream(publicationId: Int, path: String): ByteArray {
        val response = bridgeInput.sendRequest(
            ReaderPublicationOutgoingRequest.ResourceStreamStart(
                publicationId,
                path
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.ResourceStreamStart

        val output = ByteArrayOutputStream()
        // Decoding and writing run on ioDispatcher, and execution resumes in the caller's context
        // afterwards.
        withContext(ioDispatcher) {
            output.write(Base64.decode(response.base64, Base64.NO_WRAP))
        }

        // If the start reply is already done, the whole resource came in the first chunk and no
        // further requests are made.
        if (!response.done) {
            pumpResourceStream(response.streamId, output)
        }

        return output.toByteArray()
    }

    // Appends the remaining chunks of the stream to output until the stream reports done
    suspend fun pumpResourceStream(streamId: Int, output: ByteArrayOutputStream) {
        // The loop has no iteration limit. It ends only when a chunk reports done or when a
        // request or cast throws, and the bytes written so far are then discarded by the caller.
        while (true) {
            val chunk = nextResourceStreamChunk(streamId)
            withContext(ioDispatcher) {
                // A chunk with null base64 adds no bytes but is still checked for done. A final
                // chunk with null base64 and done true therefore ends the loop without writing
                // anything.
                chunk.base64?.let { output.write(Base64.decode(it, Base64.NO_WRAP)) }
            }

            // done is checked after writing, so the data carried by the final chunk is kept.
            if (chunk.done) {
                break
            }
        }
    }
}
