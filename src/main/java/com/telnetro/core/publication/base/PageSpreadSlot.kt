/*
 * Names the slot a page takes in a spread, left, center, right or auto, and writes or reads it as
 * the JSON string equal to its name.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The slot of a page in a spread.
 */
enum class PageSpreadSlot(val value: String) {
    LEFT("LEFT"),
    CENTER("CENTER"),
    RIGHT("RIGHT"),
    AUTO("AUTO");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writes only the string value, so the caller must write the field name first, as
        // ContentDocumentData does.
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, PageSpreadSlot> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PageSpreadSlot {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PageSpreadSlot: '$node'")
        }
    }
}
