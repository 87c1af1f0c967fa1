/*
 * Wraps the content position timeline requests of the native bridge as suspend calls. Each method
 * builds one ContentPositionTimelineOutgoingRequest subtype and sends it through the bridge sender
 * inherited from NativeBridgeChannel. It then suspends until the reply arrives and casts the reply
 * to the response subtype of the same name. The only state is that sender, which must be assigned
 * before any call, and the methods can be called in any order.
 */
package app.channel

import com.telnetro.core.base.IntegerRange
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelinePositionResult
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest

class ContentPositionTimelineChannel : NativeBridgeChannel() {

    /**
     * Suspends until the bridge replies. timelinePosition is sent as the request's contentPosition
     * field, and the reply's locator is returned unchanged.
     */
    suspend fun fetchLocator(timelineId: Int, timelinePosition: Int): SimpleLocatorData {
        val request: ContentPositionTimelineOutgoingRequest =
            ContentPositionTimelineOutgoingRequest.FetchLocator(
                timelineId = timelineId,
                contentPosition = timelinePosition
            )

        // The channel id is written out in every method and must stay equal to channelId.
        val response =
            requireBridgeInput().sendRequest(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await()

        // The cast throws if the bridge answers with any other response subtype, so each request
        // kind must be answered by the reply kind of the same name.
        return (response as ContentPositionTimelineIncomingResponse.FetchLocator).locator
    }

    /**
     * Like fetchLocator, but the locator is requested as the range from timelinePosition to
     * endPosition.
     */
    suspend fun fetchLocatorAsRange(
        timelineId: Int,
        timelinePosition: Int,
        endPosition: Int
    ): SimpleLocatorData {
        // timelinePosition goes into startPosition, and both ends are forwarded as given, with no
        // ordering check on this side.
        val request: ContentPositionTimelineOutgoingRequest =
            ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange(
                timelineId = timelineId,
                startPosition = timelinePosition,
                endPosition = endPosition,
            )

        val response =
            requireBridgeInput().sendRequest(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await()

        return (response as ContentPositionTimelineIncomingResponse.FetchLocatorAsRange).locator
    }

    /**
     * Sends one client location and returns the IntegerRange that the reply carries for it on the
     * given timeline.
     */
    suspend fun fetchTimelineRange(
        timelineId: Int,
        location: WebClientLocation
    ): IntegerRange {
        val request: ContentPositionTimelineOutgoingRequest =
            ContentPositionTimelineOutgoingRequest.FetchTimelineRange(
                timelineId = timelineId,
                location = location,
            )

        val response =
            requireBridgeInput().sendRequest(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await()

        return (response as ContentPositionTimelineIncomingResponse.FetchTimelineRange).timelineRange
    }

    suspend fun fetchTimelinePosition(
        timelineId: Int,
        locator: WebClientLocation
    ): Int {
        // The parameter named locator is sent as the request's location field.
        val request: ContentPositionTimelineOutgoingRequest =
            ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(
                timelineId = timelineId,
                location = locator
            )

        val response =
            requireBridgeInput().sendRequest(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await()

        return (response as ContentPositionTimelineIncomingResponse.FetchTimelinePosition).timelinePosition
    }

    /**
     * All locations go in one request and come back in one reply, so a list of n items costs a
     * single round trip, and an empty list still sends a request. The size and order of the
     * returned results are set by the replying side and are not checked here.
     */
    suspend fun fetchTimelinePositions(
        timelineId: Int,
        items: List<WebClientLocation>
    ): List<ContentPositionTimelinePositionResult> {
        val request: ContentPositionTimelineOutgoingRequest =
            ContentPositionTimelineOutgoingRequest.FetchTimelinePositions(
                timelineId = timelineId,
                locations = items
            )

        val response =
            requireBridgeInput().sendRequest(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await()

        return (response as ContentPositionTimelineIncomingResponse.FetchTimelinePositions).items
    }

    /**
     * Sends an IntersectsLocator request for the location and returns the reply's boolean result
     * as is.
     */
    suspend fun fetchIntersectsLocator(
        timelineId: Int,
        locator: WebClientLocation
    ): Boolean {
        val request: ContentPositionTimelineOutgoingRequest =
            ContentPositionTimelineOutgoingRequest.IntersectsLocator(
                timelineId = timelineId,
                location = locator
            )

        val response =
            requireBridgeInput().sendRequest(request, NativeBridgeChannelId.CONTENT_POSITION_TIMELINE).await()

        return (response as ContentPositionTimelineIncomingResponse.IntersectsLocator).result
    }

    /**
     * The inherited send uses this id, while the request methods above pass the same id explicitly
     * instead of reading it.
     */
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.CONTENT_POSITION_TIMELINE
}
