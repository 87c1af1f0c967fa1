/*
 * Converts search query options between a Jackson ObjectNode and JSON written to a JsonGenerator.
 * parse reads each key, falls back to the constructor defaults when a key is absent, and hands the
 * nested searchResultOptions and whitespaceMode values to their own parse methods. serialize
 * writes all four fields as name/value pairs, and the caller must open and close the surrounding
 * object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A set of arguments that can be supplied when using search.
 *
 * @property ignoreCase Set case ignore option.
 * @property ignoreDiacritics Set diacritic ignore option.
 * @property searchResultOptions Set search result option.
 * @property whitespaceMode Describe whitespace mode option.
 */
public data class TextSearchQueryOptions (
    public val ignoreCase: Boolean = true,
    public val ignoreDiacritics: Boolean = false,
    public val searchResultOptions: TextSearchResultOptions = TextSearchResultOptions(),
    public val whitespaceMode: TextSearchQueryWhitespaceMode = TextSearchQueryWhitespaceMode.COLLAPSE,
) {

    @Suppress("DuplicatedCode")
    public companion object {
        public fun parse(node: ObjectNode): TextSearchQueryOptions {
            // A missing key gives true, but a key holding JSON null is present, so asBoolean turns
            // it into false instead of the default.
            val ignoreCase = node.get("ignoreCase")?.asBoolean() ?: true
            val ignoreDiacritics = node.get("ignoreDiacritics")?.asBoolean() ?: false
            val searchResultOptions = node.get("searchResultOptions")?.let { x ->
                if (x is ObjectNode) {
                    TextSearchResultOptions.parse(x)
                }
                else {
                    // Any non-object value, JSON null included, fails here rather than falling
                    // back to the default options.
                    throw IOException("JsonParser: Expected an object when parsing TextSearchResultOptions. Actual: " + x)
                }
            } ?: TextSearchResultOptions()
            // A present value that is not one of the enum's strings makes the enum's parse throw
            // IOException.
            val whitespaceMode = node.get("whitespaceMode")?.let { x ->
                TextSearchQueryWhitespaceMode.parse(x)
            } ?: TextSearchQueryWhitespaceMode.COLLAPSE

            return TextSearchQueryOptions(
                ignoreCase = ignoreCase,
                ignoreDiacritics = ignoreDiacritics,
                searchResultOptions = searchResultOptions,
                whitespaceMode = whitespaceMode,
            )
        }
    }

    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("ignoreCase")
        generator.writeBoolean(this.ignoreCase)
        generator.writeFieldName("ignoreDiacritics")
        generator.writeBoolean(this.ignoreDiacritics)
        generator.writeFieldName("searchResultOptions")
        // The nested serialize writes only fields, so the braces are added here, matching parse's
        // need for an ObjectNode.
        generator.writeStartObject()
        this.searchResultOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("whitespaceMode")
        // Written as a bare string such as "COLLAPSE", which parse reads back through asText.
        this.whitespaceMode.serialize(generator)
    }
}
