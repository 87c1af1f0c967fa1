/*
 * Maps the three text base directions to the exact strings LTR, RTL and AUTO used in JSON, writing
 * the string on serialize and looking it up again on parse.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The base direction of a text.
 */
enum class TextDirection(val value: String) {
    LTR("LTR"),
    RTL("RTL"),
    AUTO("AUTO");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, TextDirection> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): TextDirection {
            // Matching is case-sensitive, so "ltr" throws.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for TextDirection: '$node'")
        }
    }
}
