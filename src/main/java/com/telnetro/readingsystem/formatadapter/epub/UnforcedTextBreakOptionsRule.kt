/*
 * Carries one integer penalty and converts it to and from JSON with Jackson; serialize writes only
 * the "penalty" field, so the caller opens and closes the enclosing object, and parse reads that
 * same field back.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A penalty for a page break that leaves text broken in an unwanted way.
 */
data class UnforcedTextBreakOptionsRule(
    val penalty: Int
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): UnforcedTextBreakOptionsRule {
            // A missing field throws IOException, while a value that asInt cannot convert becomes
            // 0.
            val penalty = (node.get("penalty") ?: throw IOException("JsonParser: Property missing when parsing UnforcedTextBreakOptionsRule: 'penalty'")).asInt()
            return UnforcedTextBreakOptionsRule(
                penalty = penalty
            )
        }
    }
}
