/*
 * Holds and converts the event data sent when the content selection changes. It adds a nullable
 * locator to the base event fields. serialize always writes the locator key, as a nested object or
 * as JSON null. parse maps an absent or null locator to null, which stands for no selection.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when the content selection changes. The locator is null when nothing is selected.
 */
class SelectionChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT,
    type: EngineEventDataType,
    val locator: SimpleLocatorData?
) : ReaderViewEngineEventData(objectType, type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // The locator's serialize writes fields only, so the nested object is opened and closed
        // here.
        if (locator != null) {
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        } else {
            // Cleared selection is sent as "locator": null rather than by dropping the key.
            generator.writeNullField("locator")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SelectionChangedEngineEventData {
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'type'"))
            // Absent and null both give a null locator. A present non-object, such as a string,
            // throws an IOException instead of being treated as no selection.
            val locator = node.get("locator")?.takeUnless { it.isNull }?.let { SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")) }
            return SelectionChangedEngineEventData(objectType, type, locator)
        }
    }
}
