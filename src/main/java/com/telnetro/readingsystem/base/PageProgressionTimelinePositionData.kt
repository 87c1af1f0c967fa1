package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A position inside the page progression timeline.
 *
 * @property offset The offset inside the page described by [pageIndex]
 * @property pageIndex The page index describing the page in the page progression timeline
 */
public data class PageProgressionTimelinePositionData(
    val offset: Double,
    val pageIndex: Int
) {
    /**
     * Writes only the fields. Callers such as PageProgressionTimelineRangeData wrap this in its
     * own object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("offset")
        generator.writeNumber(offset)
        generator.writeFieldName("pageIndex")
        generator.writeNumber(pageIndex)
    }

    public companion object {
        /**
         * Both fields are required; a missing one throws IOException. Values are not range-checked
         * here.
         */
        public fun parse(node: ObjectNode): PageProgressionTimelinePositionData {
            val offsetNode = node.get("offset")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing " +
                        "PageProgressionTimelinePositionData: 'offset'"
                )
            val offset = offsetNode.asDouble()
            val pageIndexNode = node.get("pageIndex")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing " +
                        "PageProgressionTimelinePositionData: 'pageIndex'"
                )
            // asInt truncates fractional input, so a pageIndex of 2.7 parses as 2.
            val pageIndex = pageIndexNode.asInt()
            return PageProgressionTimelinePositionData(
                offset = offset,
                pageIndex = pageIndex
            )
        }
    }
}
