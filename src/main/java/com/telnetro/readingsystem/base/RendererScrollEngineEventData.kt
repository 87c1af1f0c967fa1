/*
 * Holds and converts the event data sent when the renderer scrolls. It carries only the base event
 * fields. serialize adds nothing to the base output, and parse needs only the type property.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when the renderer was scrolled.
 */
class RendererScrollEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT,
    type: EngineEventDataType
) : ReaderViewEngineEventData(objectType, type) {
    override fun serialize(generator: JsonGenerator) {
        // Nothing is added after the base fields, so this output matches
        // ReaderViewEngineEventData's.
        super.serialize(generator)

    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RendererScrollEngineEventData {
            // The scroll event type is the default only when objectType is absent. A present
            // unknown value throws.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT
            // A missing type throws an IOException that names this class.
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEngineEventData: 'type'"))
            return RendererScrollEngineEventData(objectType, type)
        }
    }
}
