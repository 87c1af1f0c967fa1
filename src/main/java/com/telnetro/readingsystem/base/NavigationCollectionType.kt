/*
 * Converts the kinds of navigation collection to and from JSON string tokens; serialize writes the
 * constant's value, and parse looks up a node's text in a map built from all constants.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The kind of a navigation collection.
 */
enum class NavigationCollectionType(val value: String) {
    TOC("TOC"),
    PAGE_LIST("PAGE_LIST"),
    LANDMARKS("LANDMARKS"),
    CUSTOM("CUSTOM");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * The map is filled lazily on the first parse and is keyed by each constant's value.
         */
        private val valueMapper: Map<String, NavigationCollectionType> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): NavigationCollectionType {
            // Text that matches no value exactly, such as "toc", throws an IOException and never
            // falls back to a default.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NavigationCollectionType: '$node'")
        }
    }
}
