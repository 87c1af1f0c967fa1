/*
 * Event payload for a playback range that ends or is removed: it carries the affected range on top
 * of the sync media event base. Serialization writes the base fields, then the range as a nested
 * object. Parsing reads each required key in the same order. It raises IOException naming the
 * first key that is missing or is not an object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when a playback range ends or is removed.
 */
class SyncMediaPlaybackRangeEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_PLAYBACK_RANGE_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    timelinePosition: SyncMediaTimelinePositionData,
    val playbackRange: SyncMediaPlaybackRangeData
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("playbackRange")
        generator.writeStartObject()
        playbackRange.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaPlaybackRangeEngineEventData {
            // Only 'objectType' is optional and defaults to the playback range event constant;
            // every other key must be present.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SYNC_MEDIA_PLAYBACK_RANGE_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeEngineEventData: 'type'"))
            // A JSON null elapsed time counts as present, so it passes the check and asInt reads
            // it as 0.
            val approximateElapsedTimeMs = (node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeEngineEventData: 'approximateElapsedTimeMs'")).asInt()
            val timelinePosition = (node.get("timelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeEngineEventData: 'timelinePosition'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
            // The range must be a JSON object; an array or a scalar here fails with the 'Expected
            // an object' message.
            val playbackRange = (node.get("playbackRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeEngineEventData: 'playbackRange'")).let { SyncMediaPlaybackRangeData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeData. Actual: $it")) }
            return SyncMediaPlaybackRangeEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition, playbackRange)
        }
    }
}
