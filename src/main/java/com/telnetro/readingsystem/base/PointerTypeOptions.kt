/*
 * Lists which pointer types a gesture reacts to and converts them to and from JSON. Each flag
 * defaults to true both in the constructor and in parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The pointer types a gesture reacts to.
 */
data class PointerTypeOptions(
    val mouse: Boolean = true,
    val pen: Boolean = true,
    val touch: Boolean = true
) {
    fun serialize(generator: JsonGenerator) {
        // Writes three bare boolean fields, so the caller must wrap them in an object.
        generator.writeFieldName("mouse")
        generator.writeBoolean(mouse)
        generator.writeFieldName("pen")
        generator.writeBoolean(pen)
        generator.writeFieldName("touch")
        generator.writeBoolean(touch)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PointerTypeOptions {
            // An absent or null flag becomes true. For example, {"pen": false} yields mouse=true,
            // pen=false, touch=true. Non-boolean values are coerced by asBoolean.
            val mouse = node.get("mouse")?.takeUnless { it.isNull }?.asBoolean() ?: true
            val pen = node.get("pen")?.takeUnless { it.isNull }?.asBoolean() ?: true
            val touch = node.get("touch")?.takeUnless { it.isNull }?.asBoolean() ?: true
            return PointerTypeOptions(
                mouse = mouse,
                pen = pen,
                touch = touch
            )
        }
    }
}
