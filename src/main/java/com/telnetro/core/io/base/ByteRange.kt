/*
 * Holds a byte range as a start and an end offset and copies it to and from a JSON object with
 * Jackson.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A byte range from [start] (inclusive) to [end] (exclusive).
 */
data class ByteRange(
    val start: Long,
    val end: Long,
) {
    fun serialize(generator: JsonGenerator) {
        // end is written before start, but parse looks both up by name, so the order does not
        // matter.
        generator.writeFieldName("end")
        generator.writeNumber(end)
        generator.writeFieldName("start")
        generator.writeNumber(start)
    }

    companion object {
        fun parse(node: ObjectNode): ByteRange {
            // Both keys are required and go through asLong, so {"start":0,"end":100} gives
            // ByteRange(0, 100).
            val end = (node.get("end")
                ?: throw IOException("JsonParser: Property missing when parsing ByteRange: 'end'")).asLong()
            val start = (node.get("start")
                ?: throw IOException("JsonParser: Property missing when parsing ByteRange: 'start'")).asLong()
            return ByteRange(start = start, end = end)
        }
    }
}
