/*
 * A snapshot of a page progression timeline: its type, total page count and visible range, with
 * JSON round-tripping through Jackson. serialize writes the three fields into an object the caller
 * has already opened and nests the range as its own object. parse requires all three properties
 * and throws IOException when any is absent. It hands the type to
 * PageProgressionTimelineType.parse and the range to PageProgressionTimelineRangeData.parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Data for the page progression timeline.
 *
 * @property timelineType A type of page progression timeline
 * @property totalNumberOfPages The total number of pages in the timeline
 * @property visibleTimelineRange Describes the visible range inside the page progression timeline
 */
public data class PageProgressionTimelineData(
    val timelineType: PageProgressionTimelineType,
    val totalNumberOfPages: Int,
    val visibleTimelineRange: PageProgressionTimelineRangeData
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("timelineType")
        // Only the field name is written here, with no object braces, so timelineType.serialize
        // has to emit the value that completes the field.
        timelineType.serialize(generator)
        generator.writeFieldName("totalNumberOfPages")
        generator.writeNumber(totalNumberOfPages)
        generator.writeFieldName("visibleTimelineRange")
        generator.writeStartObject()
        visibleTimelineRange.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        public fun parse(node: ObjectNode): PageProgressionTimelineData {
            val timelineTypeNode = node.get("timelineType")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing " +
                        "PageProgressionTimelineData: 'timelineType'"
                )
            // The node is passed on whatever its JSON kind, so PageProgressionTimelineType.parse
            // decides which shapes it accepts.
            val timelineType = PageProgressionTimelineType.parse(timelineTypeNode)
            val totalNumberOfPagesNode = node.get("totalNumberOfPages")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing " +
                        "PageProgressionTimelineData: 'totalNumberOfPages'"
                )
            // asInt does not reject non-numeric input. A string "12" gives 12, and text that is
            // not a number gives 0, so only a missing field raises an error.
            val totalNumberOfPages = totalNumberOfPagesNode.asInt()
            val visibleTimelineRangeNode = node.get("visibleTimelineRange")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing " +
                        "PageProgressionTimelineData: 'visibleTimelineRange'"
                )
            // A null, array or scalar here is rejected instead of defaulted, because the range is
            // non-nullable in this class.
            val visibleTimelineRange = if (visibleTimelineRangeNode !is ObjectNode) {
                throw IOException(
                    "JsonParser: Expected an object when parsing " +
                        "PageProgressionTimelineRangeData. Actual: $visibleTimelineRangeNode"
                )
            } else PageProgressionTimelineRangeData.parse(visibleTimelineRangeNode)
            return PageProgressionTimelineData(
                timelineType = timelineType,
                totalNumberOfPages = totalNumberOfPages,
                visibleTimelineRange = visibleTimelineRange
            )
        }
    }
}
