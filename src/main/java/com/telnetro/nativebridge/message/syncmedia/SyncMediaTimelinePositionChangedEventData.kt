/*
 * Holds the payload of a timeline-position-changed event and builds it from a Jackson object node,
 * handing the nested position to SyncMediaTimelinePositionData.parse.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The new timeline position of a sync media player.
 */
data class SyncMediaTimelinePositionChangedEventData(
    val approximateElapsedTimeMs: Int,
    val syncMediaTimelinePosition: SyncMediaTimelinePositionData
) {
    companion object {
        /**
         * Throws IOException when either key is absent or the position is not a JSON object. A key
         * present with JSON null passes the presence check: the elapsed time then reads as 0
         * through asInt, while a null position fails the cast and throws.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaTimelinePositionChangedEventData {
            val approximateElapsedTimeMs = (node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionChangedEventData: 'approximateElapsedTimeMs'")).asInt()
            val syncMediaTimelinePosition = (node.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionChangedEventData: 'syncMediaTimelinePosition'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
            return SyncMediaTimelinePositionChangedEventData(
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition
            )
        }
    }
}
