/*
 * Converts the spread slot for a publication's first page to and from JSON strings. AUTO, LEFT,
 * CENTER and RIGHT are the only accepted values, and any other text throws an IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The spread slot the first page goes in when the publication does not say.
 */
enum class ReaderViewOptionsDefaultStartPageSpreadSlot(val value: String) {
    AUTO("AUTO"),
    LEFT("LEFT"),
    CENTER("CENTER"),
    RIGHT("RIGHT");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once, lazily, from every constant and keyed by its value string.
         */
        private val valueMapper: Map<String, ReaderViewOptionsDefaultStartPageSpreadSlot> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ReaderViewOptionsDefaultStartPageSpreadSlot {
            // The lookup is exact, so "left" is rejected and no default slot is chosen.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewOptionsDefaultStartPageSpreadSlot: '$node'")
        }
    }
}
