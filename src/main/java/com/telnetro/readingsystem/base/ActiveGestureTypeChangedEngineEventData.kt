/*
 * Holds the previous and the new reader gesture type for a gesture-type-changed engine event and
 * converts it to and from Jackson JSON. serialize writes the base event fields first, then both
 * gesture fields, writing an explicit JSON null for an absent value. parse reads those same keys
 * back: a missing objectType falls back to the default, but type, newGestureType and
 * oldGestureType must be present. Because serialize always writes both gesture keys, its output
 * satisfies parse's presence checks.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

@SuppressWarnings("unused")
class ActiveGestureTypeChangedEngineEventData constructor (
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT,
    type: EngineEventDataType,
    val newGestureType: ReaderViewGestureType?,
    val oldGestureType: ReaderViewGestureType?
) : ReaderViewEngineEventData (
    objectType,
    type
) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // The parent writes its fields first, so the gesture fields follow them in the same
        // object.
        super.serialize(generator)
        if (newGestureType != null) {
            generator.writeFieldName("newGestureType")
            newGestureType.serialize(generator)
        } else {
            // The key is still written with a null value, because parse throws when either gesture
            // key is missing.
            generator.writeNullField("newGestureType")
        }
        if (oldGestureType != null) {
            generator.writeFieldName("oldGestureType")
            oldGestureType.serialize(generator)
        } else {
            generator.writeNullField("oldGestureType")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ActiveGestureTypeChangedEngineEventData {
            val type: EngineEventDataObjectType
            val objectTypeNode = node.get("objectType")
            // Jackson returns null from get only when the key is absent; in that case the default
            // object type is used.
            if (objectTypeNode == null) {
                type = EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT
            } else {
                type = EngineEventDataObjectType.parse(objectTypeNode)
            }

            val eventDataType: EngineEventDataType
            val typeNode = node.get("type")
            if (typeNode == null) {
                // Unlike objectType, a missing type has no default and fails the parse.
                throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'type'")
            } else {
                eventDataType = EngineEventDataType.parse(typeNode)
            }

            val newGestureType: ReaderViewGestureType?
            val newGestureTypeNode = node.get("newGestureType")
            // An absent key throws, while an explicit JSON null gives a null gesture type. For
            // example, {"type": ..., "newGestureType": null} parses newGestureType as null but
            // then throws on the missing oldGestureType.
            if (newGestureTypeNode == null) {
                throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'newGestureType'")
            } else if (newGestureTypeNode.isNull) {
                newGestureType = null
            } else {
                newGestureType = ReaderViewGestureType.parse(newGestureTypeNode)
            }

            val oldGestureType: ReaderViewGestureType?
            val oldGestureTypeNode = node.get("oldGestureType")
            if (oldGestureTypeNode == null) {
                throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'oldGestureType'")
            } else if (oldGestureTypeNode.isNull) {
                oldGestureType = null
            } else {
                oldGestureType = ReaderViewGestureType.parse(oldGestureTypeNode)
            }

            // The arguments are positional: objectType, type, newGestureType, oldGestureType.
            return ActiveGestureTypeChangedEngineEventData(
                type,
                eventDataType,
                newGestureType,
                oldGestureType
            )
        }
    }
}
