/*
 * Converts the two kinds of page progression timeline, PAGES and SCROLL, to and from JSON string
 * tokens by their exact value, and throws an IOException on any other text.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The kind of a page progression timeline.
 */
enum class PageProgressionTimelineType(val value: String) {
    PAGES("PAGES"),
    SCROLL("SCROLL");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built lazily from all constants and keyed by value, so it stays current if a constant is
         * added.
         */
        private val valueMapper: Map<String, PageProgressionTimelineType> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PageProgressionTimelineType {
            // Case-sensitive, so "pages" is rejected.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PageProgressionTimelineType: '$node'")
        }
    }
}
