/*
 * Maps the two scrollbar placements of a scroll renderer to and from their JSON string form.
 * serialize writes the value string. parse looks that string up in a map built lazily from
 * values(), so only exact, case-sensitive matches succeed.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ScrollRendererScrollbarPosition(val value: String) {
    DOCUMENT("DOCUMENT"),
    READER_VIEW("READER_VIEW");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Keyed by value, not name. Both are equal now, but parse follows value if they diverge.
         */
        private val valueMapper: HashMap<String, ScrollRendererScrollbarPosition> by lazy {
            val map = hashMapOf<String, ScrollRendererScrollbarPosition>()

            for (item in ScrollRendererScrollbarPosition.values()) {
                map[item.value] = item
            }

            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ScrollRendererScrollbarPosition {
            val key = node.asText()
            val mapped = valueMapper[key]

            if (mapped != null) {
                return mapped
            }

            // Any unknown text, including "" and "document", fails here with an IOException naming
            // the node.
            throw IOException("JsonParser: Unexpected enum value for ScrollRendererScrollbarPosition: '$node'")
        }
    }
}
