/*
 * Represents a mouse event with the same shape as the keyboard event: no fields of its own, with
 * serialize and parse handling only objectType and type.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A mouse event in the reader view.
 */
class MouseEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.MOUSE_ENGINE_EVENT,
    type: EngineEventDataType
) : ReaderViewEngineEventData(objectType, type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): MouseEngineEventData {
            // An absent objectType key falls back to MOUSE_ENGINE_EVENT, matching the constructor
            // default.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.MOUSE_ENGINE_EVENT
            // A missing type key throws IOException, because every engine event needs a type.
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'type'"))
            return MouseEngineEventData(objectType, type)
        }
    }
}
