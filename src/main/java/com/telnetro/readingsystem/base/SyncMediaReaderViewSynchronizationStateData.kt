/*
 * Pairs a flag that tells whether the reader view is synchronized with the timeline range it
 * shows, and converts both to and from JSON. Both keys are required on parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Whether the reader view shows the active segment, and the timeline range that is visible.
 */
data class SyncMediaReaderViewSynchronizationStateData(
    val synchronized: Boolean,
    val visibleTimelineRange: SyncMediaTimelineRangeData
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("synchronized")
        generator.writeBoolean(synchronized)
        generator.writeFieldName("visibleTimelineRange")
        // The range is written between explicit start and end calls so that it lands as a nested
        // object.
        generator.writeStartObject()
        visibleTimelineRange.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaReaderViewSynchronizationStateData {
            // A JSON null flag passes the presence check and reads as false.
            val synchronized = (node.get("synchronized") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'synchronized'")).asBoolean()
            // The range must be a JSON object. A missing key and a non-object value each raise
            // IOException with their own message.
            val visibleTimelineRange = (node.get("visibleTimelineRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'visibleTimelineRange'")).let { SyncMediaTimelineRangeData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $it")) }
            return SyncMediaReaderViewSynchronizationStateData(
                synchronized = synchronized,
                visibleTimelineRange = visibleTimelineRange
            )
        }
    }
}
