/*
 * Represents a scale and an x/y translation of the reader view and round-trips them through three
 * numeric fields of a JSON object; parsing requires all three.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A zoom and pan transform of the reader view.
 */
data class TransformData(
    val scale: Double,
    val translateX: Double,
    val translateY: Double
) {
    /**
     * Emits fields only; the caller opens and closes the surrounding object.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("scale")
        generator.writeNumber(scale)
        generator.writeFieldName("translateX")
        generator.writeNumber(translateX)
        generator.writeFieldName("translateY")
        generator.writeNumber(translateY)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TransformData {
            // asDouble() gives 0.0 for a non-numeric value, so a malformed scale becomes 0.0 and
            // raises no error; only a missing property throws.
            val scale = (node.get("scale") ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'scale'")).asDouble()
            val translateX = (node.get("translateX") ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'translateX'")).asDouble()
            val translateY = (node.get("translateY") ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'translateY'")).asDouble()
            return TransformData(
                scale = scale,
                translateX = translateX,
                translateY = translateY
            )
        }
    }
}
