/*
 * Converts the settings of a scroll renderer that shows a single document to and from JSON with
 * Jackson. serialize writes the fields into an object the caller has already opened. parse in the
 * companion rebuilds an instance from an ObjectNode and gives each missing key the constructor's
 * default. Null Length fields are left out of the output, so a serialize–parse round trip returns
 * them as null.
 */
package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Length
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SingleDocumentScrollRendererOptions (
    val ignoreAspectRatio: Boolean = false,
    val maxWidth: Length? = null,
    val pageBackgroundColor: String = "#ffffff",
    val readingAreaOffsetBottom: Length? = null,
    val readingAreaOffsetTop: Length? = null,
    val scrollbarPosition: ScrollRendererScrollbarPosition = ScrollRendererScrollbarPosition.DOCUMENT,
) {
    /**
     * Writes only name and value pairs and never opens or closes the enclosing object. The caller
     * must call writeStartObject before this and writeEndObject after it, since the generator
     * rejects a field name outside an object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(this.ignoreAspectRatio)
        // A null Length is skipped entirely rather than written as JSON null. A set Length is
        // wrapped in its own object, which is the shape parse expects to hand to Length.parse.
        if (this.maxWidth != null) {
            generator.writeFieldName("maxWidth")
            generator.writeStartObject()
            this.maxWidth.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(this.pageBackgroundColor)
        if (this.readingAreaOffsetBottom != null) {
            generator.writeFieldName("readingAreaOffsetBottom")
            generator.writeStartObject()
            this.readingAreaOffsetBottom.serialize(generator)
            generator.writeEndObject()
        }
        if (this.readingAreaOffsetTop != null) {
            generator.writeFieldName("readingAreaOffsetTop")
            generator.writeStartObject()
            this.readingAreaOffsetTop.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("scrollbarPosition")
        this.scrollbarPosition.serialize(generator)
    }

    companion object {
        /**
         * Each key is read on its own, so key order and extra keys do not matter. A missing key
         * falls back to the constructor default: an empty object yields ignoreAspectRatio false
         * and pageBackgroundColor "#ffffff".
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SingleDocumentScrollRendererOptions {
             val child0 = node.get("ignoreAspectRatio")
             // Jackson's asBoolean coerces instead of rejecting, so the text "true" gives true and
             // an unconvertible value gives false rather than an error.
             val ignoreAspectRatio = if (child0 != null) {
                 child0.asBoolean()
             } else {
                 false
             }
             val child1 = node.get("maxWidth")
             val maxWidth = if (child1 != null) {
                 // Only an object is accepted here. Any other present value, including an explicit
                 // JSON null, ends in an IOException that carries the node's text, because
                 // node.get returns a NullNode rather than Kotlin null.
                 if (child1!! is ObjectNode) {
                     Length.parse(child1 as ObjectNode)
                 } else {
                     val message = "JsonParser: Expected an object when parsing Length. Actual: ${child1}"
                     throw IOException(message
                     )
                     
                 }
             } else {
                 null
             }
             val child2 = node.get("pageBackgroundColor")
             val pageBackgroundColor = if (child2 != null) {
                 child2.asText()
             } else {
                 "#ffffff"
             }
             val child3 = node.get("readingAreaOffsetBottom")
             val readingAreaOffsetBottom = if (child3 != null) {
                 if (child3!! is ObjectNode) {
                     Length.parse(child3 as ObjectNode)
                 } else {
                     val message = "JsonParser: Expected an object when parsing Length. Actual: ${child3}"
                     throw IOException(message
                     )
                     
                 }
             } else {
                 null
             }
             val child4 = node.get("readingAreaOffsetTop")
             val readingAreaOffsetTop = if (child4 != null) {
                 if (child4!! is ObjectNode) {
                     Length.parse(child4 as ObjectNode)
                 } else {
                     val message = "JsonParser: Expected an object when parsing Length. Actual: ${child4}"
                     throw IOException(message
                     )
                     
                 }
             } else {
                 null
             }
             val child5 = node.get("scrollbarPosition")
             val scrollbarPosition = if (child5 != null) {
                 ScrollRendererScrollbarPosition.parse(child5)
             } else {
                 ScrollRendererScrollbarPosition.DOCUMENT
             }
             return SingleDocumentScrollRendererOptions(
                ignoreAspectRatio = ignoreAspectRatio,
                maxWidth = maxWidth,
                pageBackgroundColor = pageBackgroundColor,
                readingAreaOffsetBottom = readingAreaOffsetBottom,
                readingAreaOffsetTop = readingAreaOffsetTop,
                scrollbarPosition = scrollbarPosition
            )
             
        }
    }
}
