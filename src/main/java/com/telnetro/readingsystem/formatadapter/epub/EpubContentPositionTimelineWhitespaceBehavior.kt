package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

/**
 * `value` is the JSON string form. It must stay unique per constant, because `parse` looks
 * constants up by it.
 */
enum class EpubContentPositionTimelineWhitespaceBehavior(val value: String) {
    /** All whitespace that directly surrounds the word will be kept. All words that are separated by whitespace only will always be separate words in the content position timeline and have content coverage pointing to it's entire document range.
     *
     * Whitespace character are split into multiple words by UAX #29 Unicode word boundary.
     */
    COLLAPSE("COLLAPSE"),

    /** Whitespace is kept and reported as a a separate word. It is still separated by UAX #29 Unicode word boundary. */
    PRESERVE("PRESERVE"),

    /** Whitespace is kept in the timeline and text content output. The words in the text byte offset content coverage will just be offset to the first non-whitespace content and end before any whitespace. */
    IGNORE("IGNORE");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once, on first `parse`, and keyed by `value` rather than by the enum constant
         * name.
         */
        private val valueMapper: HashMap<String, EpubContentPositionTimelineWhitespaceBehavior> by lazy {
            HashMap<String, EpubContentPositionTimelineWhitespaceBehavior>().apply {
                values().forEach {
                    put(it.value, it)
                }
            }
        }

        fun parse(node: JsonNode): EpubContentPositionTimelineWhitespaceBehavior {
            // The lookup is exact and case-sensitive, so "collapse" throws. Unknown values raise
            // IOException instead of falling back to a default.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EpubContentPositionTimelineWhitespaceBehavior: '${node}'")
        }
    }
}
