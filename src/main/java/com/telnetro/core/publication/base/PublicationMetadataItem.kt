/*
 * Represents a publication metadata entry as a localizable value, an optional side, an optional
 * RDFa property and a list of refining entries of the same type. It converts this tree to and from
 * JSON with Jackson. serialize writes fields into an object the caller opens and wraps the value,
 * the property and each fragment in objects of their own. parse mirrors that and calls itself for
 * each fragment, so a tree of any depth round-trips.
 */
package com.telnetro.core.publication.base

import com.telnetro.core.base.LocalizableString
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A metadata entry of a publication. fragments holds the entries that refine it.
 */
data class PublicationMetadataItem(
    val value: LocalizableString,
    val side: String?,
    val rdfaProperty: RdfaProperty?,
    val fragments: List<PublicationMetadataItem>
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("value")
        generator.writeStartObject()
        value.serialize(generator)
        generator.writeEndObject()
        // side and rdfaProperty are written as explicit nulls when absent, while parse accepts
        // either null or a missing key.
        if (side != null) {
            generator.writeFieldName("side")
            generator.writeString(side)
        } else {
            generator.writeNullField("side")
        }
        if (rdfaProperty != null) {
            generator.writeFieldName("rdfaProperty")
            generator.writeStartObject()
            rdfaProperty.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("rdfaProperty")
        }
        generator.writeFieldName("fragments")
        generator.writeStartArray()
        // Each fragment gets its own braces because the recursive serialize writes only fields.
        for (item in fragments) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationMetadataItem {
            val value = (node.get("value") ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'value'")).let { LocalizableString.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $it")) }
            val side = node.get("side")?.takeUnless { it.isNull }?.asText()
            val rdfaProperty = node.get("rdfaProperty")?.takeUnless { it.isNull }?.let { RdfaProperty.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing RdfaProperty. Actual: $it")) }
            // fragments is required even when it is empty. Each element must be a JSON object or
            // IOException is thrown, and the nesting depth is limited only by the input.
            val fragments = (node.get("fragments") ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'fragments'")).let { it.map { item -> PublicationMetadataItem.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: $item")) } }
            return PublicationMetadataItem(
                value = value,
                side = side,
                rdfaProperty = rdfaProperty,
                fragments = fragments
            )
        }
    }
}
