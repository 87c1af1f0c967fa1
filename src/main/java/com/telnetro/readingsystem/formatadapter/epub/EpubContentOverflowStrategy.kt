package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

/**
 * `value` is the JSON string form. It must stay unique per constant, because `parse` looks
 * constants up by it.
 */
enum class EpubContentOverflowStrategy(val value: String) {
    /** Scale the contents of the page such that the entire page content is visible on the screen. When the page content is scaled, it is centered horizontally and vertically within the visible area. */
    SCALE("SCALE"),

    /** Allow the page content to overflow and make it scrollable. When this strategy is used, page navigation is also changed to operate as if the rendition was in single page mode. */
    SCROLL("SCROLL");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once, on first `parse`. It is keyed by `value`, not by the enum constant name.
         */
        private val valueMapper: HashMap<String, EpubContentOverflowStrategy> by lazy {
            HashMap<String, EpubContentOverflowStrategy>().apply {
                values().forEach {
                    put(it.value, it)
                }
            }
        }

        fun parse(node: JsonNode): EpubContentOverflowStrategy {
            // Unknown text throws instead of falling back to a default. Matching is exact, so
            // "scale" is rejected.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EpubContentOverflowStrategy: '${node}'")
        }
    }
}
