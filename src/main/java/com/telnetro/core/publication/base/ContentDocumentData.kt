/*
 * Describes one spine content document: its spine index, layout, linear flag, media type, optional
 * spread slot and url. It converts this to and from JSON with Jackson. serialize writes these as
 * fields of an object the caller opens and hands the layout and slot to their enums, which write
 * bare strings after the field name set here. parse reads each key by name and passes the enum
 * values back to those enums' parse.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A content document in the spine of a publication.
 */
data class ContentDocumentData(
    val indexInSpine: Int,
    val layout: ContentDocumentLayout,
    val linear: Boolean,
    val mediaType: String,
    val pageSpreadSlot: PageSpreadSlot?,
    val url: String
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(indexInSpine)
        generator.writeFieldName("layout")
        layout.serialize(generator)
        generator.writeFieldName("linear")
        generator.writeBoolean(linear)
        generator.writeFieldName("mediaType")
        generator.writeString(mediaType)
        // A missing slot is written as an explicit JSON null, and parse treats both null and an
        // absent key as no slot.
        if (pageSpreadSlot != null) {
            generator.writeFieldName("pageSpreadSlot")
            pageSpreadSlot.serialize(generator)
        } else {
            generator.writeNullField("pageSpreadSlot")
        }
        generator.writeFieldName("url")
        generator.writeString(url)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ContentDocumentData {
            val indexInSpine = (node.get("indexInSpine") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'indexInSpine'")).asInt()
            // The layout node goes to ContentDocumentLayout.parse without a type check, and any
            // value other than REFLOWABLE or PRE_PAGINATED throws IOException there.
            val layout = (node.get("layout") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'layout'")).let { ContentDocumentLayout.parse(it) }
            val linear = (node.get("linear") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'linear'")).asBoolean()
            val mediaType = (node.get("mediaType") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'mediaType'")).asText()
            val pageSpreadSlot = node.get("pageSpreadSlot")?.takeUnless { it.isNull }?.let { PageSpreadSlot.parse(it) }
            val url = (node.get("url") ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'url'")).asText()
            return ContentDocumentData(
                indexInSpine = indexInSpine,
                layout = layout,
                linear = linear,
                mediaType = mediaType,
                pageSpreadSlot = pageSpreadSlot,
                url = url
            )
        }
    }
}
