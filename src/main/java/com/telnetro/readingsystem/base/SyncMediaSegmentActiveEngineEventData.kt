/*
 * Event payload for a segment that starts playing: it adds the segment's index to the sync media
 * event base. Serialization writes the base fields, then 'segmentIndex'. Parsing reads the same
 * keys, with 'objectType' optional and the rest required.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when a segment starts playing.
 */
class SyncMediaSegmentActiveEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    timelinePosition: SyncMediaTimelinePositionData,
    val segmentIndex: Int
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition) {
    override fun serialize(generator: JsonGenerator) {
        // The base fields come first, so every sync media event shares the same leading keys in
        // its JSON object.
        super.serialize(generator)
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaSegmentActiveEngineEventData {
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'type'"))
            val approximateElapsedTimeMs = (node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'approximateElapsedTimeMs'")).asInt()
            // The position must be an object. It is parsed by SyncMediaTimelinePositionData with
            // the same checks as the base helper.
            val timelinePosition = (node.get("timelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'timelinePosition'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
            // The index is not range-checked here; a JSON null or a non-numeric value passes and
            // reads as 0.
            val segmentIndex = (node.get("segmentIndex") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'segmentIndex'")).asInt()
            return SyncMediaSegmentActiveEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition, segmentIndex)
        }
    }
}
