/*
 * Writes a timeline position as two numeric fields into an object the caller has already opened,
 * and reads it back from an object node, failing when either field is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A position in a sync media timeline. A segmentIndex equal to the number of segments is the end of the timeline.
 */
data class SyncMediaTimelinePositionData(
    val segmentIndex: Int,
    val offsetWithinSegmentMs: Int
) {
    /**
     * Writes fields only, with no braces; SyncMediaTimelineRangeData wraps each call in
     * writeStartObject and writeEndObject.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
        generator.writeFieldName("offsetWithinSegmentMs")
        generator.writeNumber(offsetWithinSegmentMs)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaTimelinePositionData {
            // asInt() does not fail on a non-numeric value, so a string such as "x" gives 0; only
            // a missing property is an error.
            val segmentIndex = (node.get("segmentIndex") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'segmentIndex'")).asInt()
            val offsetWithinSegmentMs = (node.get("offsetWithinSegmentMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'offsetWithinSegmentMs'")).asInt()
            return SyncMediaTimelinePositionData(
                segmentIndex = segmentIndex,
                offsetWithinSegmentMs = offsetWithinSegmentMs
            )
        }
    }
}
