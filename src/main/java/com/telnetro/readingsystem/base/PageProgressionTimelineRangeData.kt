/*
 * Pairs a start and an end timeline position and converts them to and from JSON. serialize writes
 * end before start, each as a nested object filled by
 * PageProgressionTimelinePositionData.serialize. parse requires both properties and passes each
 * object to PageProgressionTimelinePositionData.parse. No ordering between start and end is
 * checked.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A range inside the page progression timeline.
 *
 * @property end The end of the range in the page progression timeline
 * @property start The start of the range in the page progression timeline
 */
public data class PageProgressionTimelineRangeData(
    val end: PageProgressionTimelinePositionData,
    val start: PageProgressionTimelinePositionData
) {
    /**
     * Writes bare field names, so it must run inside an open object. Wrapped by the caller, the
     * output looks like {"end":{"offset":0.5,"pageIndex":3},"start":{"offset":0.0,"pageIndex":1}}.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("end")
        generator.writeStartObject()
        end.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("start")
        generator.writeStartObject()
        start.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        /**
         * Properties are looked up by name, so the order of start and end in the input does not
         * matter.
         */
        public fun parse(node: ObjectNode): PageProgressionTimelineRangeData {
            val endNode = node.get("end")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing " +
                        "PageProgressionTimelineRangeData: 'end'"
                )
            // A missing end and a non-object end give different messages. The first names the
            // range property, and the second names the position type that was expected.
            val end = if (endNode !is ObjectNode) {
                throw IOException(
                    "JsonParser: Expected an object when parsing " +
                        "PageProgressionTimelinePositionData. Actual: $endNode"
                )
            } else PageProgressionTimelinePositionData.parse(endNode)
            val startNode = node.get("start")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing " +
                        "PageProgressionTimelineRangeData: 'start'"
                )
            val start = if (startNode !is ObjectNode) {
                throw IOException(
                    "JsonParser: Expected an object when parsing " +
                        "PageProgressionTimelinePositionData. Actual: $startNode"
                )
            } else PageProgressionTimelinePositionData.parse(startNode)
            return PageProgressionTimelineRangeData(
                end = end,
                start = start
            )
        }
    }
}
