package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Defines how whitespaces in the search query should be handled when performing text search
 *
 * - COLLAPSE
 * Trim the start and end of query and collapse whitespace sequences into a single space
 * - IGNORE
 * Remove all whitespace in the search query
 *
 * @see TextSearchQueryOptions
 */
public enum class TextSearchQueryWhitespaceMode(public val value: String) {
    COLLAPSE("COLLAPSE"),
    IGNORE("IGNORE"),
    ;

    public companion object {

        /**
         * The node's text must match a wire value exactly, so "collapse" or any other spelling
         * throws IOException rather than falling back to COLLAPSE.
         */
        public fun parse(node: JsonNode): TextSearchQueryWhitespaceMode {
            val value = valueMapper[node.asText()]

            if (value == null) {
                throw IOException("JsonParser: Unexpected enum value for TextSearchQueryWhitespaceMode: '" + node  + "'")
            }

            return value
        }

        /**
         * Keyed by the wire value rather than the constant name, and built on the first parse.
         */
        private val valueMapper: HashMap<String, TextSearchQueryWhitespaceMode> by lazy {
            val valueMap = HashMap<String, TextSearchQueryWhitespaceMode>()

            for (value in enumValues<TextSearchQueryWhitespaceMode>()) {
                valueMap[value.value] = value
            }

            valueMap
        }
    }

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
