/*
 * Describes a font face and converts it to and from JSON. The face carries a required family and
 * media type, optional style, weight and unicode range, and a url and data source, both nullable.
 * serialize writes every property. Nullable ones are written as an explicit JSON null rather than
 * left out, so the output always has all seven keys. parse treats an absent key and a JSON null
 * the same, so a serialized face reads back unchanged.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.MediaType
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A font face to make available to publications, given by url or by data.
 */
data class PublicationStyleFontFace(
    val fontFamily: String,
    val fontStyle: String?,
    val fontWeight: String?,
    val unicodeRange: String?,
    val mediaType: MediaType,
    val url: String?,
    val data: String?
) {
    fun serialize(generator: JsonGenerator) {
        // Bare fields only. The caller opens and closes the surrounding object, as
        // PublicationStyleFontSet does.
        generator.writeFieldName("fontFamily")
        generator.writeString(fontFamily)
        // Null is written as "fontStyle": null, keeping the key present for readers that expect
        // it.
        if (fontStyle != null) {
            generator.writeFieldName("fontStyle")
            generator.writeString(fontStyle)
        } else {
            generator.writeNullField("fontStyle")
        }
        if (fontWeight != null) {
            generator.writeFieldName("fontWeight")
            generator.writeString(fontWeight)
        } else {
            generator.writeNullField("fontWeight")
        }
        if (unicodeRange != null) {
            generator.writeFieldName("unicodeRange")
            generator.writeString(unicodeRange)
        } else {
            generator.writeNullField("unicodeRange")
        }
        generator.writeFieldName("mediaType")
        // Delegates to MediaType, which writes its own value after this field name.
        mediaType.serialize(generator)
        // url and data are independent here. Either, both or neither may be set, and nothing
        // checks which source is used.
        if (url != null) {
            generator.writeFieldName("url")
            generator.writeString(url)
        } else {
            generator.writeNullField("url")
        }
        if (data != null) {
            generator.writeFieldName("data")
            generator.writeString(data)
        } else {
            generator.writeNullField("data")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleFontFace {
            // Required. asText turns non-text values into their text form, so a number 12 becomes
            // "12".
            val fontFamily = (node.get("fontFamily") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'fontFamily'")).asText()
            val fontStyle = node.get("fontStyle")?.takeUnless { it.isNull }?.asText()
            // For example, a numeric weight 400 is read as the string "400", and serialize later
            // writes it back as a string.
            val fontWeight = node.get("fontWeight")?.takeUnless { it.isNull }?.asText()
            val unicodeRange = node.get("unicodeRange")?.takeUnless { it.isNull }?.asText()
            // Required, and parsed by MediaType, which decides which values are accepted.
            val mediaType = (node.get("mediaType") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'mediaType'")).let { MediaType.parse(it) }
            val url = node.get("url")?.takeUnless { it.isNull }?.asText()
            // As with url, both an absent key and JSON null give null.
            val data = node.get("data")?.takeUnless { it.isNull }?.asText()
            return PublicationStyleFontFace(
                fontFamily = fontFamily,
                fontStyle = fontStyle,
                fontWeight = fontWeight,
                unicodeRange = unicodeRange,
                mediaType = mediaType,
                url = url,
                data = data
            )
        }
    }
}
