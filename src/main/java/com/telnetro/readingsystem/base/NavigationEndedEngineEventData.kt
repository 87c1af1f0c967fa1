/*
 * Holds and converts the event data sent when the reader view finishes a navigation. It adds a
 * navigation action to the base event fields. serialize appends that action after the base fields.
 * parse reads the base properties and the action from a JSON object, and fails with an IOException
 * when a required one is missing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when the reader view has finished a navigation.
 */
class NavigationEndedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT,
    type: EngineEventDataType,
    val navigationAction: NavigationAction
) : ReaderViewEngineEventData(objectType, type) {
    override fun serialize(generator: JsonGenerator) {
        // The base fields come first, and this class then adds bare name/value pairs, so the
        // caller must already have opened the enclosing object.
        super.serialize(generator)
        generator.writeFieldName("navigationAction")
        navigationAction.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NavigationEndedEngineEventData {
            // Only an absent property falls back to the default. A present one, even a JSON null
            // node, goes to EngineEventDataObjectType.parse.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'type'"))
            // Required. Its text must exactly match one NavigationAction value, or parse throws.
            val navigationAction = (node.get("navigationAction") ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'navigationAction'")).let { NavigationAction.parse(it) }
            return NavigationEndedEngineEventData(objectType, type, navigationAction)
        }
    }
}
