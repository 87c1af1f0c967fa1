/*
 * Converts the five text alignments to and from JSON strings, where each constant's value is its
 * own name.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * A text alignment.
 */
enum class TextAlignment(val value: String) {
    START("START"),
    LEFT("LEFT"),
    RIGHT("RIGHT"),
    CENTER("CENTER"),
    JUSTIFY("JUSTIFY");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built on first use from all constants and keyed by value; parse looks strings up here.
         */
        private val valueMapper: Map<String, TextAlignment> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): TextAlignment {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for TextAlignment: '$node'")
        }
    }
}
