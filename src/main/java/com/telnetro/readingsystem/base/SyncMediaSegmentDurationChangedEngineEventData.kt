/*
 * Event payload raised when a segment's real duration becomes known: it adds the segment index and
 * its old and new durations to the sync media event base. Serialization writes the base fields,
 * then the new duration, the old duration and the index. Parsing reads every key back, and only
 * 'objectType' is optional.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when the real duration of a segment becomes known.
 */
class SyncMediaSegmentDurationChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    timelinePosition: SyncMediaTimelinePositionData,
    val newDurationMs: Int,
    val oldDurationMs: Int,
    val segmentIndex: Int
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // The new duration is written before the old one. Parse reads them by name, so key order
        // does not matter on input.
        generator.writeFieldName("newDurationMs")
        generator.writeNumber(newDurationMs)
        generator.writeFieldName("oldDurationMs")
        generator.writeNumber(oldDurationMs)
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaSegmentDurationChangedEngineEventData {
            // An absent 'objectType' defaults to the duration-changed event constant.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'type'"))
            val approximateElapsedTimeMs = (node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'approximateElapsedTimeMs'")).asInt()
            val timelinePosition = (node.get("timelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'timelinePosition'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
            // Both durations are read as given, with no check that they differ or are positive. A
            // JSON null or a non-numeric value reads as 0.
            val newDurationMs = (node.get("newDurationMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'newDurationMs'")).asInt()
            val oldDurationMs = (node.get("oldDurationMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'oldDurationMs'")).asInt()
            // The segment index is a plain int read the same way, and it is required like the
            // durations.
            val segmentIndex = (node.get("segmentIndex") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'segmentIndex'")).asInt()
            // Arguments follow the constructor order, in which the new duration comes before the
            // old one. Swapping the two here would invert them silently, since both are Int.
            return SyncMediaSegmentDurationChangedEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition, newDurationMs, oldDurationMs, segmentIndex)
        }
    }
}
