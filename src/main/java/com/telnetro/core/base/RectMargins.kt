/*
 * Holds the four margin widths of a rectangle and moves them to and from JSON with Jackson.
 * serialize writes the four numbers as fields of an object the caller has already opened. parse
 * reads them back by name from that object, so the order of the fields does not matter.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Margins on the four sides of a rectangle.
 */
data class RectMargins(
    val top: Double,
    val right: Double,
    val bottom: Double,
    val left: Double
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("top")
        generator.writeNumber(top)
        generator.writeFieldName("right")
        generator.writeNumber(right)
        generator.writeFieldName("bottom")
        generator.writeNumber(bottom)
        generator.writeFieldName("left")
        generator.writeNumber(left)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RectMargins {
            // Each side is required, and an absent key throws IOException. A key that is present
            // with JSON null passes this check, and asDouble turns it into 0.0.
            val top = (node.get("top") ?: throw IOException("JsonParser: Property missing when parsing RectMargins: 'top'")).asDouble()
            val right = (node.get("right") ?: throw IOException("JsonParser: Property missing when parsing RectMargins: 'right'")).asDouble()
            val bottom = (node.get("bottom") ?: throw IOException("JsonParser: Property missing when parsing RectMargins: 'bottom'")).asDouble()
            val left = (node.get("left") ?: throw IOException("JsonParser: Property missing when parsing RectMargins: 'left'")).asDouble()
            return RectMargins(
                top = top,
                right = right,
                bottom = bottom,
                left = left
            )
        }
    }
}
