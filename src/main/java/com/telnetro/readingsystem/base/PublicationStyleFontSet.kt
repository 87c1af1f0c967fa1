/*
 * Groups the fonts used to style publications, namely the defaults, the font faces and the font
 * selectors, and converts the group to and from JSON. serialize nests defaults as an object and
 * writes each list as an array of objects. It opens and closes those objects itself, because each
 * child's serialize writes only bare fields. parse requires all three properties and delegates
 * each element to the child's parse, keeping list order.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The fonts used to style publications.
 */
data class PublicationStyleFontSet(
    val defaults: PublicationStyleFontDefaults,
    val fontFaces: List<PublicationStyleFontFace>,
    val fontSelectors: List<PublicationStyleFontSelector>
) {
    fun serialize(generator: JsonGenerator) {
        // Wrapped in start and end calls because PublicationStyleFontDefaults.serialize writes
        // fields only.
        generator.writeFieldName("defaults")
        generator.writeStartObject()
        defaults.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("fontFaces")
        // An empty list still writes an empty array, so the key is always present.
        generator.writeStartArray()
        for (item in fontFaces) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("fontSelectors")
        generator.writeStartArray()
        for (item in fontSelectors) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleFontSet {
            // Required, and it must be an object. A string or array throws before the child parse
            // runs.
            val defaults = (node.get("defaults") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'defaults'")).let { PublicationStyleFontDefaults.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontDefaults. Actual: $it")) }
            // Each element must be an object, or parse throws an IOException naming the element.
            // The result keeps the array order.
            val fontFaces = (node.get("fontFaces") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'fontFaces'")).let { it.map { item -> PublicationStyleFontFace.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontFace. Actual: $item")) } }
            // Parsed the same way as fontFaces, with one PublicationStyleFontSelector per element.
            val fontSelectors = (node.get("fontSelectors") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'fontSelectors'")).let { it.map { item -> PublicationStyleFontSelector.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSelector. Actual: $item")) } }
            return PublicationStyleFontSet(
                defaults = defaults,
                fontFaces = fontFaces,
                fontSelectors = fontSelectors
            )
        }
    }
}
