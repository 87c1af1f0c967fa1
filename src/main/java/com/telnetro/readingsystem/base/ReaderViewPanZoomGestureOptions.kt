/*
 * Holds the pan and pinch-zoom gesture settings and converts them to and from JSON. serialize
 * writes only the four fields, so the caller must already have opened the enclosing object and
 * must close it afterwards; the nested pointer types get their own braces here. parse reads each
 * field on its own and uses the constructor's default for any missing key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewPanZoomGestureOptions(
    val allowSinglePointerPan: Boolean = true,
    val pinchZoomThresholdPx: Int = 32,
    val pointerTypes: PointerTypeOptions = PointerTypeOptions(),
    val removeTransformOnZoomOutGesture: Boolean = true,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowSinglePointerPan")
        generator.writeBoolean(this.allowSinglePointerPan)
        generator.writeFieldName("pinchZoomThresholdPx")
        generator.writeNumber(this.pinchZoomThresholdPx)
        generator.writeFieldName("pointerTypes")
        generator.writeStartObject()
        this.pointerTypes.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("removeTransformOnZoomOutGesture")
        generator.writeBoolean(this.removeTransformOnZoomOutGesture)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewPanZoomGestureOptions {
            // These fallbacks repeat the constructor defaults (true, 32, a default
            // PointerTypeOptions, true) and must change together with them. For example, parsing
            // {} gives the same object as calling the constructor with no arguments.
            val allowSinglePointerPan = if (node.get("allowSinglePointerPan") == null) true else node.get("allowSinglePointerPan").asBoolean()

            val pinchZoomThresholdPx = if (node.get("pinchZoomThresholdPx") == null) 32 else node.get("pinchZoomThresholdPx").asInt()

            val pointerTypes = if (node.get("pointerTypes") == null) PointerTypeOptions() else {
                val objectNode = node.get("pointerTypes")
                // This is checked before delegating because PointerTypeOptions.parse accepts only
                // an ObjectNode, so an array or a number here fails the whole parse.
                if (objectNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PointerTypeOptions. Actual: $objectNode")
                PointerTypeOptions.parse(objectNode)
            }
            val removeTransformOnZoomOutGesture = if (node.get("removeTransformOnZoomOutGesture") == null) true else node.get("removeTransformOnZoomOutGesture").asBoolean()

            return ReaderViewPanZoomGestureOptions(allowSinglePointerPan, pinchZoomThresholdPx, pointerTypes, removeTransformOnZoomOutGesture)
        }
    }
}
