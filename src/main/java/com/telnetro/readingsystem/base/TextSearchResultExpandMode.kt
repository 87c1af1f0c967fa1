package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Defines if and how the range for a search result should automatically be expanded.
 */
public enum class TextSearchResultExpandMode(public val value: String) {
    /**
     * Use this mode to not expand the search result range.
     */
    NO_EXPAND("NO_EXPAND"),
    /**
     * Use this mode to automatically expand the search result range to the nearest word boundary.
     */
    EXPAND_TO_WORD_BOUNDARY("EXPAND_TO_WORD_BOUNDARY"),
    /**
     * Use this mode to automatically expand the search result range to the nearest content block boundary.
     */
    EXPAND_TO_CONTENT_BLOCK_BOUNDARY("EXPAND_TO_CONTENT_BLOCK_BOUNDARY"),
    ;

    public companion object {

        /**
         * Lookup is exact and case-sensitive. An unknown or misspelled value throws IOException,
         * with no fallback to NO_EXPAND.
         */
        public fun parse(node: JsonNode): TextSearchResultExpandMode {
            val value = valueMapper[node.asText()]

            if (value == null) {
                throw IOException("JsonParser: Unexpected enum value for TextSearchResultExpandMode: '" + node  + "'")
            }

            return value
        }

        /**
         * Built once from every constant, so a new constant can be parsed as soon as it is
         * declared with its wire value.
         */
        private val valueMapper: HashMap<String, TextSearchResultExpandMode> by lazy {
            val valueMap = HashMap<String, TextSearchResultExpandMode>()

            for (value in enumValues<TextSearchResultExpandMode>()) {
                valueMap[value.value] = value
            }

            valueMap
        }
    }

    /**
     * Writes a bare string value, so the caller must have written the field name first.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
