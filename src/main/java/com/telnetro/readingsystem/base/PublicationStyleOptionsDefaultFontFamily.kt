/*
 * Maps the default font family option to and from its lowercase JSON string, which is the CSS
 * generic family name held in value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PublicationStyleOptionsDefaultFontFamily(val value: String) {
    CURSIVE("cursive"),
    FANTASY("fantasy"),
    MONOSPACE("monospace"),
    SANS_SERIF("sans-serif"),
    SERIF("serif");

    companion object {
        /**
         * Built on first use and keyed by the same strings as value, so serialize output parses
         * back to the same constant.
         */
        private val valueMapper: Map<String, PublicationStyleOptionsDefaultFontFamily> by lazy {
            hashMapOf(
                "cursive" to CURSIVE,
                "fantasy" to FANTASY,
                "monospace" to MONOSPACE,
                "sans-serif" to SANS_SERIF,
                "serif" to SERIF,
            )
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PublicationStyleOptionsDefaultFontFamily {
            // Matching is exact and case-sensitive. For example, "Serif" or a JSON null throws,
            // and the message includes the raw node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationStyleOptionsDefaultFontFamily: '$node'")
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
