/*
 * Represents a keyboard event that adds no fields of its own beyond objectType and type. serialize
 * writes only the base fields, and parse rebuilds them.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A keyboard event in the reader view.
 */
class KeyboardEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.KEYBOARD_ENGINE_EVENT,
    type: EngineEventDataType
) : ReaderViewEngineEventData(objectType, type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): KeyboardEngineEventData {
            // When the key is absent, objectType defaults to KEYBOARD_ENGINE_EVENT, the same
            // default the constructor uses.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.KEYBOARD_ENGINE_EVENT
            // Type is required: a missing key throws IOException before any object is built.
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'type'"))
            return KeyboardEngineEventData(objectType, type)
        }
    }
}
