/*
 * Exposes a loaded PDF as a PdfReaderPublication by reusing the EPUB publication base, passing
 * null for its last argument. Options changes are pushed to the publication channel as
 * SetPdfOptions notifications. Timeline creation follows one path. It takes a request id from the
 * shared counter, sends the documents' spine indexes through the channel, clears the pending entry
 * for that id on success and failure alike, and wraps the reply in a ContentPositionTimelineImpl.
 * A callback overload hands the suspend version to ResultLauncher.
 */
package app.reader

import app.bridge.EngineRequestCounter
import app.channel.ContentPositionTimelineChannel
import app.channel.ReaderPublicationBridge
import app.channel.SyncMediaController
import app.channel.TtsSynthesizerRegistry
import app.navigation.ResultLauncher
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.PdfPublicationMetadata
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import reader.EpubReaderPublicationBase

class PdfReaderPublicationImpl(
    response: PublicationLoadedResponse,
    options: PdfReaderPublicationOptions,
    publicationChannel: ReaderPublicationBridge,
    ttsChannel: TtsSynthesizerRegistry,
    syncMediaChannel: SyncMediaController,
    engine: ReadingSystemEngineImpl,
    contentPositionTimelineChannel: ContentPositionTimelineChannel
) : EpubReaderPublicationBase(
    response,
    publicationChannel,
    ttsChannel,
    syncMediaChannel,
    engine,
    contentPositionTimelineChannel,
    null
),
    PdfReaderPublication {

    /**
     * Both casts throw ClassCastException unless the base's sourcePublication is a
     * ParsedPublication whose metadata implements PdfPublicationMetadata.
     */
    override val sourcePublicationMetadata: PdfPublicationMetadata =
        (sourcePublication as ParsedPublication).metadata as PdfPublicationMetadata

    /**
     * Captured once from the load response; the availableContentPositionTimelineUnits getter
     * returns this same list.
     */
    private val availableContentPositionTimelineUnits2 =
        response.readerPublicationData.availableContentPositionTimelineUnits

    override var options: PdfReaderPublicationOptions = options
        set(options) {
            // The publication's default locator URL always wins over the one passed in.
            field = if (options.defaultLocatorUrl != defaultLocatorUrl) {
                // For example, passing options with URL "a" when this publication's default is "b"
                // stores a copy holding "b" with all other fields unchanged.
                options.copy(defaultLocatorUrl = defaultLocatorUrl)
            } else {
                options
            }

            val notification =
                ReaderPublicationOutgoingNotification.SetPdfOptions(publicationId, field)
            // Every assignment sends a notification, even one that changes nothing, and it carries
            // the stored value, including any replaced URL.
            publicationChannel.send(notification)
        }

    override suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (fractionProgress: Double) -> Unit
    ): TelnetroResult<out ContentPositionTimeline> {
        // Post-increment hands out the counter's current value and then bumps it, so a counter at
        // 7 gives this request id 7 and leaves 8.
        val requestId: Int = EngineRequestCounter.value++

        val result: TelnetroResult<ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline> = try {
            // Only the spine positions go over the channel; the ReaderDocument list itself is kept
            // and passed into the resulting timeline.
            val pagesToGenerateSpineIndexes = readerDocuments.map { readerDocument ->
                readerDocument.indexInSpine
            }

            val response = publicationChannel.createPdfContentPositionTimeline(
                requestId,
                publicationId,
                pagesToGenerateSpineIndexes,
                progressCallback
            )

            TelnetroResult.Success(response)
        } catch (t: Throwable) {
            // Any Throwable from the channel call, cancellation included, is converted into an
            // Error result instead of propagating.
            TelnetroResult.Error(t.toTelnetroException())
        }

        return when (result) {
            is TelnetroResult.Success -> {
                // The pending entry keyed by this request id is removed in both branches, so the
                // channel does not keep it after the call completes.
                publicationChannel.pendingFunctions.remove(requestId)

                val value = result.data
                TelnetroResult.Success(
                    ContentPositionTimelineImpl(
                        requestId,
                        value.timelineLength,
                        readerDocuments,
                        value.serializedData,
                        value.unit,
                        contentPositionTimelineChannel
                    )
                )
            }

            is TelnetroResult.Error -> {
                publicationChannel.pendingFunctions.remove(requestId)
                TelnetroResult.Error(result.exception)
            }
        }
    }

    override val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>
        get() = availableContentPositionTimelineUnits2

    override fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (contentPositionTimeline: ContentPositionTimeline) -> Unit,
        onError: (exception: TelnetroException) -> Unit,
        progressCallback: (fractionProgress: Double) -> Unit
    ) {
        // The suspend overload runs through ResultLauncher, with this publication and both
        // callbacks passed along.
        ResultLauncher.runBlockWithResult(
            this,
            { createContentPositionTimeline(readerDocuments, progressCallback) },
            onSuccess,
            onError
        )
    }
}
