/*
 * Parses the sync media player's answers into typed messages, one subclass per
 * SyncMediaOutgoingRequest. Each companion parse requires its property and checks that nested data
 * is a JSON object before passing it to that data type's parse. Otherwise it throws an IOException
 * naming the class and key. Three of the answers wrap one nested object each, while
 * SetInitialState holds two plain integers.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Answers of a sync media player to the SyncMediaOutgoingRequest of the same name.
 */
sealed class SyncMediaIncomingResponse(type: String) : NativeBridgeMessage(type) {
    class FetchLocator(val locator: SimpleLocatorData) : SyncMediaIncomingResponse("ISyncMediaFetchLocatorResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocator {
                // A locator sent as null or as a string fails the cast and throws. An empty object
                // {} passes the cast, and whether it is valid is decided by
                // SimpleLocatorData.parse.
                val locator = (node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'locator'")).let { SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")) }
                return FetchLocator(locator)
            }
        }
    }

    class FetchTimelinePosition(val timelinePositionData: SyncMediaTimelinePositionData) : SyncMediaIncomingResponse("ISyncMediaFetchTimelinePositionResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelinePositionData = (node.get("timelinePositionData") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePositionData'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
                return FetchTimelinePosition(timelinePositionData)
            }
        }
    }

    class FetchTimelineRange(val timelineRangeData: SyncMediaTimelineRangeData) : SyncMediaIncomingResponse("ISyncMediaFetchTimelineRangeResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchTimelineRange {
                val timelineRangeData = (node.get("timelineRangeData") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineRangeData'")).let { SyncMediaTimelineRangeData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $it")) }
                return FetchTimelineRange(timelineRangeData)
            }
        }
    }

    class SetInitialState(val seekStateId: Int, val approximateElapsedTimeMs: Int) : SyncMediaIncomingResponse("ISyncMediaSetInitialStateResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetInitialState {
                // Both integers use the lenient asInt, so a missing key throws but a non-numeric
                // value becomes 0.
                val seekStateId = (node.get("seekStateId") ?: throw IOException("JsonParser: Property missing when parsing SetInitialState: 'seekStateId'")).asInt()
                // A value such as 1500.7 is truncated to 1500, and a JSON number beyond the Int
                // range is narrowed by asInt rather than rejected.
                val approximateElapsedTimeMs = (node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SetInitialState: 'approximateElapsedTimeMs'")).asInt()
                return SetInitialState(seekStateId, approximateElapsedTimeMs)
            }
        }
    }
}
