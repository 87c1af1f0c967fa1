/*
 * Holds and converts the event data sent when a link in the content is activated. It adds whether
 * the navigation is internal and the target locator to the base event fields. serialize writes the
 * flag as a boolean and the locator as a nested object. parse reads the same shape back and needs
 * the type, internalNavigation and locator.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when the user activates a link in the content.
 */
class NavigationIntentEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT,
    type: EngineEventDataType,
    val internalNavigation: Boolean,
    val locator: SimpleLocatorData
) : ReaderViewEngineEventData(objectType, type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("internalNavigation")
        // Written as a JSON boolean token rather than a string.
        generator.writeBoolean(internalNavigation)
        generator.writeFieldName("locator")
        // The locator's own serialize writes only its fields, so this method opens and closes the
        // nested object around that call.
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NavigationIntentEngineEventData {
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'type'"))
            // Jackson's asBoolean coerces non-boolean values. For example, 1 or the text "true"
            // give true, while 0 or "yes" give false, and neither case throws.
            val internalNavigation = (node.get("internalNavigation") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'internalNavigation'")).asBoolean()
            // The locator must be a JSON object. A string or array here throws before
            // SimpleLocatorData.parse runs.
            val locator = (node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'locator'")).let { SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")) }
            return NavigationIntentEngineEventData(objectType, type, internalNavigation, locator)
        }
    }
}
