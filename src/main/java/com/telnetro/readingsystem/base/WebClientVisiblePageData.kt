/*
 * Holds one page's optional bounding rectangle, spread slot, two locators and spine index, and
 * maps them to and from JSON with Jackson. serialize writes into an object the caller has opened
 * and wraps each nested Rect and SimpleLocatorData in its own braces around that type's serialize
 * call. The companion parse mirrors this. Every key must be present, the locators must be JSON
 * objects, and the rectangle must be an object or JSON null. Any mismatch raises an IOException.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Rect
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.PageSpreadSlot
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import app.manifest.JsonConcat
import app.json.JsonStreamWriter

import java.io.IOException

data class WebClientVisiblePageData(
    val boundingClientRect: Rect?,
    val pageSpreadSlot: PageSpreadSlot,
    val rangeLocator: SimpleLocatorData,
    val readerDocumentIndexInSpine: Int,
    val startLocator: SimpleLocatorData,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A null rectangle is still written as an explicit null field, because parse requires the
        // key to be present and only then accepts a JSON null.
        if (this.boundingClientRect != null) {
            generator.writeFieldName("boundingClientRect")
            generator.writeStartObject()
            this.boundingClientRect.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("boundingClientRect")
        }

        generator.writeFieldName("pageSpreadSlot")
        this.pageSpreadSlot.serialize(generator)

        generator.writeFieldName("rangeLocator")
        generator.writeStartObject()
        this.rangeLocator.serialize(generator)
        generator.writeEndObject()

        // JsonStreamWriter.writeNumberAndStartObject writes the number and moves on to the
        // startLocator key. The writeEndObject below closes the object that startLocator.serialize
        // fills, so that helper must leave exactly that object open.
        generator.writeFieldName("readerDocumentIndexInSpine")
        JsonStreamWriter.writeNumberAndStartObject(
            generator,
            this.readerDocumentIndexInSpine,
            "startLocator"
        )
        this.startLocator.serialize(generator)
        generator.writeEndObject()

    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WebClientVisiblePageData {
            // The key is required, but its value may be JSON null, which gives a null rectangle.
            // Any other non-object value, such as a string, throws with the offending JSON
            // appended to the message.
            val boundingClientRect = (node.get("boundingClientRect") ?: throw IOException("JsonParser: Property missing when parsing WebClientVisiblePageData: 'boundingClientRect'")).let { if(it.isNull) { null } else { if(it !is ObjectNode) { throw IOException(JsonConcat.appendJson("JsonParser: Expected an object when parsing Rect. Actual: ", it)) }; (Rect.parse(it)) } }


            val pageSpreadSlot = PageSpreadSlot.parse(node.get("pageSpreadSlot") ?: throw IOException("JsonParser: Property missing when parsing WebClientVisiblePageData: 'pageSpreadSlot'"))


            // Unlike the rectangle, a JSON null here is not an ObjectNode, so it throws instead of
            // giving null.
            val rangeLocator = (node.get("rangeLocator") ?: throw IOException("JsonParser: Property missing when parsing WebClientVisiblePageData: 'rangeLocator'")).let { if(it !is ObjectNode) { throw IOException(JsonConcat.appendJson("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ", it)) }; (SimpleLocatorData.parse(it)) }!!


            // asInt turns an unconvertible value into 0 rather than failing, so a malformed index
            // reads as spine position 0.
            val readerDocumentIndexInSpine = (
                node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing WebClientVisiblePageData: 'readerDocumentIndexInSpine'")
            ).asInt()


            val startLocator = (node.get("startLocator") ?: throw IOException("JsonParser: Property missing when parsing WebClientVisiblePageData: 'startLocator'")).let { if(it !is ObjectNode) { throw IOException(JsonConcat.appendJson("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ", it)) }; (SimpleLocatorData.parse(it)) }!!


            return WebClientVisiblePageData(
                boundingClientRect = boundingClientRect,
                pageSpreadSlot = pageSpreadSlot,
                rangeLocator = rangeLocator,
                readerDocumentIndexInSpine = readerDocumentIndexInSpine,
                startLocator = startLocator,
            )
        }
    }
}
