/*
 * Converts a pair of integers to and from Jackson JSON. serialize writes the two fields into an
 * object the caller has already opened, and parse reads them back from an ObjectNode, failing with
 * IOException when either key is absent.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An integer range from [start] to [end].
 */
data class IntegerRange(
    val start: Int,
    val end: Int
) {
    /**
     * Only field names and values are written, no object start or end, so the caller must have
     * opened the object. IntegerRange(2, 5) writes "start":2,"end":5.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("start")
        generator.writeNumber(start)
        generator.writeFieldName("end")
        generator.writeNumber(end)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): IntegerRange {
            // A missing key throws, but a present non-numeric value is accepted, because Jackson's
            // asInt returns 0 for it. No check is made that start is not greater than end.
            val start = (node.get("start") ?: throw IOException("JsonParser: Property missing when parsing IntegerRange: 'start'")).asInt()
            val end = (node.get("end") ?: throw IOException("JsonParser: Property missing when parsing IntegerRange: 'end'")).asInt()
            return IntegerRange(
                start = start,
                end = end
            )
        }
    }
}
