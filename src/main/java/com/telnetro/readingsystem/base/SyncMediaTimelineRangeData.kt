/*
 * Serializes a timeline range as two nested position objects, end before start, and parses it back
 * by passing each object to SyncMediaTimelinePositionData.parse. Both fields are required and must
 * be JSON objects.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A range in a sync media timeline.
 */
data class SyncMediaTimelineRangeData(
    val end: SyncMediaTimelinePositionData,
    val start: SyncMediaTimelinePositionData
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("end")
        // The braces are written here because the position's serialize emits only its fields.
        generator.writeStartObject()
        end.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("start")
        generator.writeStartObject()
        start.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaTimelineRangeData {
            // A value that is present but not an object, for example a number or JSON null, fails
            // with an IOException and is not passed on.
            val end = (node.get("end") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'end'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
            val start = (node.get("start") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'start'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
            return SyncMediaTimelineRangeData(
                end = end,
                start = start
            )
        }
    }
}
