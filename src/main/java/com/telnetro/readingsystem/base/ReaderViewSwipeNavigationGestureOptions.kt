/*
 * Holds the swipe-navigation gesture settings, a drag threshold in pixels and the accepted pointer
 * types, and converts them to and from JSON. serialize emits bare fields into an object the caller
 * has opened and wraps the pointer types in their own braces. parse uses the constructor's
 * defaults for any missing key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewSwipeNavigationGestureOptions(
    val pointerDragThresholdPx: Int = 32,
    val pointerTypes: PointerTypeOptions = PointerTypeOptions(),
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("pointerDragThresholdPx")
        generator.writeNumber(this.pointerDragThresholdPx)
        generator.writeFieldName("pointerTypes")
        generator.writeStartObject()
        this.pointerTypes.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewSwipeNavigationGestureOptions {
            val pointerDragThresholdPx = if (node.get("pointerDragThresholdPx") == null) 32 else node.get("pointerDragThresholdPx").asInt()

            // If pointerTypes is present but is not an object, an IOException is thrown instead of
            // using the default. Parsing {"pointerDragThresholdPx":48} gives a threshold of 48
            // with default pointer types.
            val pointerTypes = if (node.get("pointerTypes") == null) PointerTypeOptions() else {
                val objectNode = node.get("pointerTypes")
                if (objectNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PointerTypeOptions. Actual: $objectNode")
                PointerTypeOptions.parse(objectNode)
            }

            return ReaderViewSwipeNavigationGestureOptions(pointerDragThresholdPx, pointerTypes)
        }
    }
}
