/*
 * Pairs a font family with a CSS selector and converts the pair to and from JSON. Both properties
 * are required, non-null strings.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Applies a font family to the elements a CSS selector matches.
 */
data class PublicationStyleFontSelector(
    val fontFamily: String,
    val selector: String
) {
    fun serialize(generator: JsonGenerator) {
        // Writes two bare string fields, so the caller must open the enclosing object.
        generator.writeFieldName("fontFamily")
        generator.writeString(fontFamily)
        generator.writeFieldName("selector")
        generator.writeString(selector)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleFontSelector {
            // A missing key throws an IOException. A present non-text value is turned into text by
            // asText rather than rejected.
            val fontFamily = (node.get("fontFamily") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSelector: 'fontFamily'")).asText()
            val selector = (node.get("selector") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSelector: 'selector'")).asText()
            return PublicationStyleFontSelector(
                fontFamily = fontFamily,
                selector = selector
            )
        }
    }
}
