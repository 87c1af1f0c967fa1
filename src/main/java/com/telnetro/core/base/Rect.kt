/*
 * Holds a rectangle as four doubles and converts it to and from Jackson JSON: serialize writes x,
 * y, width and height into an object the caller has opened, and parse requires all four keys,
 * throwing IOException naming the first one missing.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A rectangle in CSS pixels.
 */
data class Rect(
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double
) {
    /**
     * Rect(0.0, 0.0, 100.0, 50.0) writes "x":0.0,"y":0.0,"width":100.0,"height":50.0. No bounds or
     * sign checks are made, so a negative width passes through unchanged.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("x")
        generator.writeNumber(x)
        generator.writeFieldName("y")
        generator.writeNumber(y)
        generator.writeFieldName("width")
        generator.writeNumber(width)
        generator.writeFieldName("height")
        generator.writeNumber(height)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): Rect {
            // Keys are checked in order x, y, width, height, so the error names the first missing
            // one. A present non-numeric value is read as 0.0 by Jackson's asDouble.
            val x = (node.get("x") ?: throw IOException("JsonParser: Property missing when parsing Rect: 'x'")).asDouble()
            val y = (node.get("y") ?: throw IOException("JsonParser: Property missing when parsing Rect: 'y'")).asDouble()
            val width = (node.get("width") ?: throw IOException("JsonParser: Property missing when parsing Rect: 'width'")).asDouble()
            val height = (node.get("height") ?: throw IOException("JsonParser: Property missing when parsing Rect: 'height'")).asDouble()
            return Rect(
                x = x,
                y = y,
                width = width,
                height = height
            )
        }
    }
}
