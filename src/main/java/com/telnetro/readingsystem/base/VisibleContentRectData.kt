/*
 * Wraps a Rect, writes it as a nested rect object and reads it back through Rect.parse; the
 * property is required.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Rect
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A rectangle of content visible on a page.
 */
data class VisibleContentRectData(
    val rect: Rect
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("rect")
        // The braces around Rect.serialize make rect a nested object inside the object the caller
        // has opened.
        generator.writeStartObject()
        rect.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): VisibleContentRectData {
            // A rect that is not an object, such as an array of four numbers, fails before
            // Rect.parse is reached.
            val rect = (node.get("rect") ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectData: 'rect'")).let { Rect.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $it")) }
            return VisibleContentRectData(
                rect = rect
            )
        }
    }
}
