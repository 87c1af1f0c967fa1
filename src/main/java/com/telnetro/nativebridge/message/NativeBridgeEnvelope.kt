/*
 * Turns the JSON envelopes exchanged with the reading engine into typed messages and writes
 * envelopes back out with Jackson. serialize emits the id, the type, an optional channel id and
 * the message object. parse checks the envelope and then picks a message class in two steps. First
 * the envelope type is examined, which settles the bridge-ready signal and error responses
 * directly. Otherwise parseMessage chooses by channel id and by the message's own type string.
 * Every unknown or malformed part ends in an IOException rather than a null result, so callers get
 * either a complete envelope or an exception.
 */
package com.telnetro.nativebridge.message

import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.nativeaudioplayer.NativeAudioPlayerIncomingNotification
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * What crosses the bridge between native code and the reading engine in the WebView: a message
 * with its envelope id, envelope type and channel. A request and its response share the id.
 */
class NativeBridgeEnvelope(
    val id: Int,
    val type: NativeEnvelopeType,
    val data: NativeBridgeMessage,
    val channelId: NativeBridgeChannelId?
) {
    /**
     * Writes fields only; the caller opens and closes the enclosing object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // The id goes out unchanged as a number, and parse reads it back with asInt.
        generator.writeFieldName("id")
        generator.writeNumber(id)
        // The field name is written here, so type.serialize has to supply just the single value
        // that follows it.
        generator.writeFieldName("type")
        type.serialize(generator)
        // Unlike the nullable fields of the data classes, a null channel id is left out entirely
        // instead of written as JSON null. parse treats absent and null the same way.
        if (channelId != null) {
            generator.writeFieldName("channelId")
            // channelId.serialize, too, writes only the value after this field name.
            channelId.serialize(generator)
        }
        // The message is always nested under data, in an object opened and closed here, so the
        // message's serialize contributes fields only. parse later reads this object as an
        // ObjectNode.
        generator.writeFieldName("data")
        generator.writeStartObject()
        // Between these braces the message writes its own fields. For the envelopes that parse
        // handles, a "type" key among them selects the class in parseMessage.
        data.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * Parses an envelope the reading engine sent. The message class follows from the envelope
         * type, the channel and the message's own "type"; only messages that travel from the engine
         * to native code are known here.
         */
        @Throws(IOException::class)
        fun parse(node: JsonNode): NativeBridgeEnvelope {
            // Input that is not an object, such as an array or a bare string, is rejected before
            // any field is read.
            if (node !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing NativeBridgeEnvelope. Actual: $node")
            // id is required. It is read with asInt, so a value such as "12" becomes 12, and one
            // that cannot be converted becomes 0.
            val id = (node.get("id") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'id'")).asInt()
            // type is required and is handed to NativeEnvelopeType.parse, whose result decides
            // which branch below runs.
            val type = NativeEnvelopeType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'type'"))
            // channelId is optional at this stage because only the last branch below needs it, and
            // a JSON null counts as absent.
            val channelId = node.get("channelId")?.takeUnless { it.isNull }?.let { NativeBridgeChannelId.parse(it) }
            // data is optional for the same reason, since the bridge-ready branch ignores it.
            val dataNode = node.get("data")?.takeUnless { it.isNull }
            // A data value that is present but not an object fails here for every envelope type,
            // bridge-ready included. After this check, dataNode is either null or an ObjectNode.
            if (dataNode != null && dataNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing NativeBridgeMessage. Actual: $dataNode")
            // The envelope type chooses how data is read, and each branch yields a
            // NativeBridgeMessage or throws. For any other type, both channelId and data must be
            // present. channelId is checked before data, so when both are missing the error names
            // channelId.
            val data = when (type) {
                // Bridge-ready needs neither a channel nor data. Any data object sent along is
                // dropped, and a fresh notification is built.
                NativeEnvelopeType.BRIDGE_READY -> BridgeReadyNotification()
                // Error responses need a data object but no channel id. After the check above,
                // this cast fails only when data is absent or null, which is reported as a missing
                // property.
                NativeEnvelopeType.RESPONSE_ERROR -> NativeBridgeErrorResponse.parse(dataNode as? ObjectNode
                    ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'data'"))
                else -> parseMessage(
                    channelId ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'channelId'"),
                    dataNode as? ObjectNode ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'data'")
                )
            }
            // The parsed channel id is stored as is, so a bridge-ready or error envelope sent
            // without one keeps a null channelId, which serialize then omits.
            return NativeBridgeEnvelope(id, type, data, channelId)
        }

        /**
         * Resolves a message in two steps: first the channel, then the exact, case-sensitive type
         * string inside data. Each channel accepts only its own names. Names ending in
         * Notification, Request and Response go to the matching IncomingNotification,
         * IncomingRequest and IncomingResponse classes, with ConsoleNotification the one
         * differently named target. Each parse receives the whole data object, type key included.
         */
        @Throws(IOException::class)
        private fun parseMessage(channelId: NativeBridgeChannelId, node: ObjectNode): NativeBridgeMessage {
            // type is required inside data. asText turns a number such as 5 into "5", which
            // matches no name and ends in the IOException at the bottom.
            val messageType = (node.get("type") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeMessage: 'type'")).asText()
            // The when has no else branch, so it compiles only while it covers every
            // NativeBridgeChannelId value, and a new channel needs its own branch here. An inner
            // else gives null for a name that is unknown on that channel.
            val message: NativeBridgeMessage? = when (channelId) {
                // Annotation layer: three notifications about view annotations, for a click, a
                // context menu and an annotation coming into view.
                NativeBridgeChannelId.ANNOTATION_LAYER -> when (messageType) {
                    "IAnnotationLayerViewAnnotationClickEventNotification" -> AnnotationLayerIncomingNotification.ViewAnnotationClickEvent.parse(node)
                    "IAnnotationLayerViewAnnotationContextMenuEventNotification" -> AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent.parse(node)
                    "IAnnotationLayerViewAnnotationInViewNotification" -> AnnotationLayerIncomingNotification.ViewAnnotationInView.parse(node)
                    else -> null
                }
                // Console: one message type only, parsed by ConsoleNotification, which has no
                // Incoming wrapper class.
                NativeBridgeChannelId.CONSOLE -> when (messageType) {
                    "IConsoleNotification" -> ConsoleNotification.parse(node)
                    else -> null
                }
                // Content position timeline: only six responses, for locators, ranges, timeline
                // positions and the intersection test. No notifications are accepted on this
                // channel.
                NativeBridgeChannelId.CONTENT_POSITION_TIMELINE -> when (messageType) {
                    "IContentPositionTimelineFetchLocatorResponse" -> ContentPositionTimelineIncomingResponse.FetchLocator.parse(node)
                    "IContentPositionTimelineFetchLocatorAsRangeResponse" -> ContentPositionTimelineIncomingResponse.FetchLocatorAsRange.parse(node)
                    "IContentPositionTimelineFetchTimelinePositionResponse" -> ContentPositionTimelineIncomingResponse.FetchTimelinePosition.parse(node)
                    "IContentPositionTimelineFetchTimelinePositionsResponse" -> ContentPositionTimelineIncomingResponse.FetchTimelinePositions.parse(node)
                    "IContentPositionTimelineFetchTimelineRangeResponse" -> ContentPositionTimelineIncomingResponse.FetchTimelineRange.parse(node)
                    "IContentPositionTimelineIntersectsLocatorResponse" -> ContentPositionTimelineIncomingResponse.IntersectsLocator.parse(node)
                    else -> null
                }
                // Native audio player: six notifications that drive playback, namely play, pause,
                // seek, rate, volume and mute. None of them is a response.
                NativeBridgeChannelId.NATIVE_AUDIO_PLAYER -> when (messageType) {
                    "INativeAudioPlayerPlayNotification" -> NativeAudioPlayerIncomingNotification.Play.parse(node)
                    "INativeAudioPlayerPauseNotification" -> NativeAudioPlayerIncomingNotification.Pause.parse(node)
                    "INativeAudioPlayerSeekNotification" -> NativeAudioPlayerIncomingNotification.Seek.parse(node)
                    "INativeAudioPlayerSetPlaybackRateNotification" -> NativeAudioPlayerIncomingNotification.SetPlaybackRate.parse(node)
                    "INativeAudioPlayerSetVolumeNotification" -> NativeAudioPlayerIncomingNotification.SetVolume.parse(node)
                    "INativeAudioPlayerSetMutedNotification" -> NativeAudioPlayerIncomingNotification.SetMuted.parse(node)
                    else -> null
                }
                // Random access data source: the single accepted type is a fetch request, which
                // the engine sends to native code rather than answers, so it is an
                // IncomingRequest.
                NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE -> when (messageType) {
                    "IRandomAccessDataSourceFetchRequest" -> RandomAccessDataSourceIncomingRequest.Fetch.parse(node)
                    else -> null
                }
                // Search: two notifications that replace or remove agent annotations, and three
                // iterator responses for next, take and take remaining.
                NativeBridgeChannelId.READER_DOCUMENT_SEARCH -> when (messageType) {
                    "IReaderDocumentSearchAgentReplaceAnnotationsNotification" -> SearchIncomingNotification.AgentReplaceAnnotations.parse(node)
                    "IReaderDocumentSearchAgentRemoveAnnotationsNotification" -> SearchIncomingNotification.AgentRemoveAnnotations.parse(node)
                    "IReaderDocumentSearchIteratorNextResponse" -> SearchIncomingResponse.IteratorNext.parse(node)
                    "IReaderDocumentSearchIteratorTakeResponse" -> SearchIncomingResponse.IteratorTake.parse(node)
                    "IReaderDocumentSearchIteratorTakeRemainingResponse" -> SearchIncomingResponse.IteratorTakeRemaining.parse(node)
                    else -> null
                }
                // Reader publication, the largest branch. It accepts three notifications (two
                // reports of timeline creation progress and one of storage changes) and one
                // request asking native code to decrypt a resource. It also accepts 28 responses
                // covering resource streams, navigation, location queries, timeline creation,
                // storage and locator lookups.
                NativeBridgeChannelId.READER_PUBLICATION -> when (messageType) {
                    "IReaderPublicationContentPositionTimelineCreateProgressNotification" -> ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress.parse(node)
                    "IReaderPublicationSyncMediaTimelineCreateProgressNotification" -> ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress.parse(node)
                    "IReaderPublicationStorageChangedNotification" -> ReaderPublicationIncomingNotification.StorageChanged.parse(node)
                    "IReaderPublicationDecryptResourceRequest" -> ReaderPublicationIncomingRequest.DecryptResource.parse(node)
                    "IReaderPublicationResourceStreamStartResponse" -> ReaderPublicationIncomingResponse.ResourceStreamStart.parse(node)
                    "IReaderPublicationResourceStreamNextResponse" -> ReaderPublicationIncomingResponse.ResourceStreamNext.parse(node)
                    "IReaderPublicationNavigationResponse" -> ReaderPublicationIncomingResponse.Navigation.parse(node)
                    "IReaderPublicationLocationCollapseToStartResponse" -> ReaderPublicationIncomingResponse.LocationCollapseToStart.parse(node)
                    "IReaderPublicationLocationCollapseToEndResponse" -> ReaderPublicationIncomingResponse.LocationCollapseToEnd.parse(node)
                    "IReaderPublicationLocationContainsResponse" -> ReaderPublicationIncomingResponse.LocationContains.parse(node)
                    "IReaderPublicationLocationCreateRangeResponse" -> ReaderPublicationIncomingResponse.LocationCreateRange.parse(node)
                    "IReaderPublicationLocationEqualsResponse" -> ReaderPublicationIncomingResponse.LocationEquals.parse(node)
                    "IReaderPublicationLocationFetchContentBlockTargetsResponse" -> ReaderPublicationIncomingResponse.LocationFetchContentBlockTargets.parse(node)
                    "IReaderPublicationLocationFetchReaderDocumentsResponse" -> ReaderPublicationIncomingResponse.LocationFetchReaderDocuments.parse(node)
                    "IReaderPublicationLocationIntersectsResponse" -> ReaderPublicationIncomingResponse.LocationIntersects.parse(node)
                    "IReaderPublicationLocationIsAfterResponse" -> ReaderPublicationIncomingResponse.LocationIsAfter.parse(node)
                    "IReaderPublicationLocationIsBeforeResponse" -> ReaderPublicationIncomingResponse.LocationIsBefore.parse(node)
                    "IReaderPublicationLocationTextContentResponse" -> ReaderPublicationIncomingResponse.LocationTextContent.parse(node)
                    "IReaderPublicationLocationTextContentBeforeResponse" -> ReaderPublicationIncomingResponse.LocationTextContentBefore.parse(node)
                    "IReaderPublicationLocationTextContentAfterResponse" -> ReaderPublicationIncomingResponse.LocationTextContentAfter.parse(node)
                    "IReaderPublicationCreatePdfContentPositionTimelineResponse" -> ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline.parse(node)
                    "IReaderPublicationCreateEpubSyncMediaTimelineResponse" -> ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline.parse(node)
                    "IReaderPublicationCreateTtsSyncMediaTimelineResponse" -> ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline.parse(node)
                    "IReaderPublicationCreateEpubContentPositionTimelineResponse" -> ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline.parse(node)
                    "IReaderPublicationStorageSetItemsResponse" -> ReaderPublicationIncomingResponse.StorageSetItems.parse(node)
                    "IReaderPublicationEpubFetchLocatorFromHrefResponse" -> ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref.parse(node)
                    "IReaderPublicationFetchContentBlockTreeResponse" -> ReaderPublicationIncomingResponse.FetchContentBlockTree.parse(node)
                    "IReaderPublicationFetchPublicationNavigationWithTimelinePositionsResponse" -> ReaderPublicationIncomingResponse.FetchPublicationNavigationWithTimelinePositions.parse(node)
                    "IReaderPublicationFetchLocatorForEntireDocumentResponse" -> ReaderPublicationIncomingResponse.FetchLocatorForEntireDocument.parse(node)
                    "IReaderPublicationFetchLocatorFromNavigationItemResponse" -> ReaderPublicationIncomingResponse.FetchLocatorFromNavigationItem.parse(node)
                    "IReaderPublicationFetchLocatorFromContentBlockResponse" -> ReaderPublicationIncomingResponse.FetchLocatorFromContentBlock.parse(node)
                    "IReaderPublicationFetchNavigationItemReferencesResponse" -> ReaderPublicationIncomingResponse.FetchNavigationItemReferences.parse(node)
                    else -> null
                }
                // Reading system engine: four responses, for loading an EPUB, loading an EPUB
                // through a resource provider, loading a PDF, and creating a native sync media
                // player.
                NativeBridgeChannelId.READING_SYSTEM_ENGINE -> when (messageType) {
                    "IReadingSystemEngineLoadEpubResponse" -> ReadingSystemEngineIncomingResponse.LoadEpub.parse(node)
                    "IReadingSystemEngineLoadEpubWithResourceProviderResponse" -> ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider.parse(node)
                    "IReadingSystemEngineLoadPdfResponse" -> ReadingSystemEngineIncomingResponse.LoadPdf.parse(node)
                    "IReadingSystemEngineCreateNativeSyncMediaPlayerResponse" -> ReadingSystemEngineIncomingResponse.CreateNativeSyncMediaPlayer.parse(node)
                    else -> null
                }
                // Resource provider: a single response carrying ZIP archive information.
                NativeBridgeChannelId.RESOURCE_PROVIDER -> when (messageType) {
                    "IResourceProviderFetchZipArchiveInformationResponse" -> ResourceProviderIncomingResponse.FetchZipArchiveInformation.parse(node)
                    else -> null
                }
                // Sync media timeline: the channel id differs from the ISyncMedia prefix of its
                // names. It accepts fourteen notifications about playback, segments, position,
                // synchronization state, errors and ranges, plus four responses.
                NativeBridgeChannelId.SYNC_MEDIA_TIMELINE -> when (messageType) {
                    "ISyncMediaPlayEventNotification" -> SyncMediaIncomingNotification.PlayEvent.parse(node)
                    "ISyncMediaPausedEventNotification" -> SyncMediaIncomingNotification.PausedEvent.parse(node)
                    "ISyncMediaReadyNotification" -> SyncMediaIncomingNotification.Ready.parse(node)
                    "ISyncMediaWaitingNotification" -> SyncMediaIncomingNotification.Waiting.parse(node)
                    "ISyncMediaSeekingNotification" -> SyncMediaIncomingNotification.Seeking.parse(node)
                    "ISyncMediaSeekedNotification" -> SyncMediaIncomingNotification.Seeked.parse(node)
                    "ISyncMediaSegmentActiveNotification" -> SyncMediaIncomingNotification.SegmentActive.parse(node)
                    "ISyncMediaSegmentFinishedNotification" -> SyncMediaIncomingNotification.SegmentFinished.parse(node)
                    "ISyncMediaSegmentDurationChangedNotification" -> SyncMediaIncomingNotification.SegmentDurationChanged.parse(node)
                    "ISyncMediaTimelinePositionChangedNotification" -> SyncMediaIncomingNotification.TimelinePositionChanged.parse(node)
                    "ISyncMediaReaderViewSynchronizationStateChangedNotification" -> SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged.parse(node)
                    "ISyncMediaErrorNotification" -> SyncMediaIncomingNotification.Error.parse(node)
                    "ISyncMediaRangeEndReachedNotification" -> SyncMediaIncomingNotification.RangeEndReached.parse(node)
                    "ISyncMediaRangeRemovedNotification" -> SyncMediaIncomingNotification.RangeRemoved.parse(node)
                    "ISyncMediaFetchLocatorResponse" -> SyncMediaIncomingResponse.FetchLocator.parse(node)
                    "ISyncMediaFetchTimelinePositionResponse" -> SyncMediaIncomingResponse.FetchTimelinePosition.parse(node)
                    "ISyncMediaFetchTimelineRangeResponse" -> SyncMediaIncomingResponse.FetchTimelineRange.parse(node)
                    "ISyncMediaSetInitialStateResponse" -> SyncMediaIncomingResponse.SetInitialState.parse(node)
                    else -> null
                }
                // TTS: eight notifications only, from adding utterances through playback control
                // to destroy.
                NativeBridgeChannelId.TTS -> when (messageType) {
                    "ITtsAddUtteranceNotification" -> TtsIncomingNotification.AddUtterance.parse(node)
                    "ITtsPlayNotification" -> TtsIncomingNotification.Play.parse(node)
                    "ITtsPauseNotification" -> TtsIncomingNotification.Pause.parse(node)
                    "ITtsClearAndPauseNotification" -> TtsIncomingNotification.ClearAndPause.parse(node)
                    "ITtsDestroyNotification" -> TtsIncomingNotification.Destroy.parse(node)
                    "ITtsSetMutedNotification" -> TtsIncomingNotification.SetMuted.parse(node)
                    "ITtsSetPlaybackRateNotification" -> TtsIncomingNotification.SetPlaybackRate.parse(node)
                    "ITtsSetVolumeNotification" -> TtsIncomingNotification.SetVolume.parse(node)
                    else -> null
                }
                // View: seventeen notifications for input, navigation, selection, scrolling, media
                // and timeline events, followed by nineteen responses for zoom, goto, paging,
                // selection, transforms and locator or position lookups.
                NativeBridgeChannelId.VIEW -> when (messageType) {
                    "IViewModelStateDataChangedNotification" -> ViewIncomingNotification.ModelStateDataChanged.parse(node)
                    "IViewMouseEngineEventNotification" -> ViewIncomingNotification.MouseEngineEvent.parse(node)
                    "IViewPointerEngineEventNotification" -> ViewIncomingNotification.PointerEngineEvent.parse(node)
                    "IViewPageProgressionTimelineRecalculatedNotification" -> ViewIncomingNotification.PageProgressionTimelineRecalculated.parse(node)
                    "IViewPageProgressionTimelineRecalculatingNotification" -> ViewIncomingNotification.PageProgressionTimelineRecalculating.parse(node)
                    "IViewPageProgressionTimelineVisibleRangeChangedNotification" -> ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged.parse(node)
                    "IViewSelectionChangedNotification" -> ViewIncomingNotification.SelectionChanged.parse(node)
                    "IViewNavigationIntentNotification" -> ViewIncomingNotification.NavigationIntent.parse(node)
                    "IViewNavigationEndedEngineEventNotification" -> ViewIncomingNotification.NavigationEndedEngineEvent.parse(node)
                    "IViewNavigationStartedEngineEventNotification" -> ViewIncomingNotification.NavigationStartedEngineEvent.parse(node)
                    "IViewActiveGestureTypeChangedNotification" -> ViewIncomingNotification.ActiveGestureTypeChanged.parse(node)
                    "IViewKeyboardEngineEventNotification" -> ViewIncomingNotification.KeyboardEngineEvent.parse(node)
                    "IViewRendererScrollEndedEventNotification" -> ViewIncomingNotification.RendererScrollEndedEvent.parse(node)
                    "IViewRendererScrollEventNotification" -> ViewIncomingNotification.RendererScrollEvent.parse(node)
                    "IViewMediaElementEventNotification" -> ViewIncomingNotification.MediaElementEvent.parse(node)
                    "IViewSwipeNavigationGestureProgressNotification" -> ViewIncomingNotification.SwipeNavigationGestureProgress.parse(node)
                    "IViewCopyEventNotification" -> ViewIncomingNotification.CopyEvent.parse(node)
                    "IViewFocusOnReadingPositionResponse" -> ViewIncomingResponse.FocusOnReadingPosition.parse(node)
                    "IViewZoomToPublicationViewportPositionResponse" -> ViewIncomingResponse.ZoomToPublicationViewportPosition.parse(node)
                    "IViewZoomToPublicationViewportRectResponse" -> ViewIncomingResponse.ZoomToPublicationViewportRect.parse(node)
                    "IViewZoomToClientPositionResponse" -> ViewIncomingResponse.ZoomToClientPosition.parse(node)
                    "IViewZoomToClientRectResponse" -> ViewIncomingResponse.ZoomToClientRect.parse(node)
                    "IViewZoomToEventPositionResponse" -> ViewIncomingResponse.ZoomToEventPosition.parse(node)
                    "IViewFetchLocatorFromPageIndexResponse" -> ViewIncomingResponse.FetchLocatorFromPageIndex.parse(node)
                    "IViewGotoStartResponse" -> ViewIncomingResponse.GotoStart.parse(node)
                    "IViewGotoResponse" -> ViewIncomingResponse.Goto.parse(node)
                    "IViewSetContentSelectionResponse" -> ViewIncomingResponse.SetContentSelection.parse(node)
                    "IViewScrollByResponse" -> ViewIncomingResponse.ScrollBy.parse(node)
                    "IViewFetchRectsForVisibleContentResponse" -> ViewIncomingResponse.FetchRectsForVisibleContent.parse(node)
                    "IViewFetchPositionFromLocatorResponse" -> ViewIncomingResponse.FetchPositionFromLocator.parse(node)
                    "IViewFetchLocatorFromPositionResponse" -> ViewIncomingResponse.FetchLocatorFromPosition.parse(node)
                    "IViewNextResponse" -> ViewIncomingResponse.Next.parse(node)
                    "IViewPreviousResponse" -> ViewIncomingResponse.Previous.parse(node)
                    "IViewApplyTransformResponse" -> ViewIncomingResponse.ApplyTransform.parse(node)
                    "IViewRemoveActiveTransformResponse" -> ViewIncomingResponse.RemoveActiveTransform.parse(node)
                    "IViewRemoveRendererResponse" -> ViewIncomingResponse.RemoveRenderer.parse(node)
                    else -> null
                }
            }
            // A name that is not known on its channel leaves message null and throws an
            // IOException naming both the channel and the type. For example,
            // "ISyncMediaFetchLocatorResponse" arriving on CONTENT_POSITION_TIMELINE fails here.
            // This fall-through is the only place an unknown name is reported, so a new message
            // type must be added to its channel's list or it is rejected here.
            return message ?: throw IOException("JsonParser: Unexpected message type for channel $channelId: '$messageType'")
        }
    }
}
