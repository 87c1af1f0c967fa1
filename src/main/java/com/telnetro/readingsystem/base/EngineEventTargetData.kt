/*
 * Maps an engine event target to and from JSON with Jackson. serialize streams its six properties
 * as fields into an object the caller has already opened, and the companion parse rebuilds an
 * instance from an ObjectNode. Nested values delegate to their own serialize or parse, and locator
 * and nodeData are each wrapped in a start/end object pair here. Every nullable property is
 * written as an explicit JSON null, and parse demands every key except objectType, so the keys
 * serialize writes pass parse's presence checks.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class EngineEventTargetData(
    val frameworkComponent: EngineEventTargetFrameworkComponent,
    val locator: SimpleLocatorData?,
    val mediaType: String,
    val nodeData: EngineEventTargetXmlElementNodeData?,
    val objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.ENGINE_EVENT_TARGET,
    val readerDocumentIndexInSpine: Int?
) {
    /**
     * Writes fields only, without its own start or end object, so the caller must open the
     * enclosing object first and close it afterwards. The output order is frameworkComponent,
     * locator, mediaType, nodeData, objectType, readerDocumentIndexInSpine. It is open so
     * subclasses can override it and add fields.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("frameworkComponent")
        frameworkComponent.serialize(generator)
        // A null locator is written as an explicit null field rather than omitted, because parse
        // throws when the key is missing.
        if (locator != null) {
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("locator")
        }
        generator.writeFieldName("mediaType")
        generator.writeString(mediaType)
        if (nodeData != null) {
            generator.writeFieldName("nodeData")
            // nodeData.serialize writes only fields, so the object braces are opened and closed
            // here around it.
            generator.writeStartObject()
            nodeData.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("nodeData")
        }
        generator.writeFieldName("objectType")
        objectType.serialize(generator)
        // For example, index 3 writes "readerDocumentIndexInSpine":3, and null writes
        // "readerDocumentIndexInSpine":null.
        if (readerDocumentIndexInSpine != null) {
            generator.writeFieldName("readerDocumentIndexInSpine")
            generator.writeNumber(readerDocumentIndexInSpine)
        } else {
            generator.writeNullField("readerDocumentIndexInSpine")
        }
    }

    companion object {
        /**
         * Rebuilds a target from an object node; a missing required key, a wrong node kind or an
         * unknown enum value each surfaces as IOException.
         */
        @Throws(IOException::class)
        fun parse(source: ObjectNode): EngineEventTargetData {
            val frameworkComponentJsonNode: JsonNode = source.get("frameworkComponent") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'frameworkComponent'")
            val parsedFrameworkComponentJsonNode: EngineEventTargetFrameworkComponent = EngineEventTargetFrameworkComponent.parse(frameworkComponentJsonNode)
            // The key must be present, but its value may be JSON null, which yields a null
            // locator; any other non-object value is rejected.
            val locatorJsonNode: JsonNode = source.get("locator") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'locator'")
            val parsedLocatorJsonNode: SimpleLocatorData?
            parsedLocatorJsonNode =
                if (locatorJsonNode.isNull) {
                    null
                } else {
                    if (locatorJsonNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorJsonNode")
                    SimpleLocatorData.parse(locatorJsonNode)
                }

            val mediaTypeJsonNode: JsonNode = source.get("mediaType") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'mediaType'")
            // asText converts a non-string node to text rather than rejecting it.
            val parsedMediaTypeJsonNode: String = mediaTypeJsonNode.asText()
            val nodeDataJsonNode: JsonNode = source.get("nodeData") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'nodeData'")
            val parsedNodeDataJsonNode: EngineEventTargetXmlElementNodeData?
            parsedNodeDataJsonNode =
                if (nodeDataJsonNode.isNull) {
                    null
                } else {
                    if (nodeDataJsonNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $nodeDataJsonNode")
                    // Always parsed as the XML element type without looking at its nodeType,
                    // unlike the parent dispatch in EngineEventTargetNodeData.parse.
                    EngineEventTargetXmlElementNodeData.parse(nodeDataJsonNode)
                }

            // objectType is the only optional key; when it is absent, the value falls back to
            // ENGINE_EVENT_TARGET, matching the constructor default.
            val objectTypeJsonNode: JsonNode? = source.get("objectType")
            val parsedObjectTypeJsonNode: EngineEventTargetObjectType = if (objectTypeJsonNode == null) EngineEventTargetObjectType.ENGINE_EVENT_TARGET else EngineEventTargetObjectType.parse(
                objectTypeJsonNode
            )
            val readerDocumentIndexInSpineJsonNode: JsonNode = source.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'readerDocumentIndexInSpine'")
            // JSON null gives null; otherwise asInt converts the value, so numeric text such as
            // "4" yields 4, and a value it cannot convert yields 0 instead of an error.
            val parsedReaderDocumentIndexInSpineJsonNode: Int?
            parsedReaderDocumentIndexInSpineJsonNode = if (!readerDocumentIndexInSpineJsonNode.isNull) readerDocumentIndexInSpineJsonNode.asInt() else null
            return EngineEventTargetData(
                frameworkComponent = parsedFrameworkComponentJsonNode,
                locator = parsedLocatorJsonNode,
                mediaType = parsedMediaTypeJsonNode,
                nodeData = parsedNodeDataJsonNode,
                objectType = parsedObjectTypeJsonNode,
                readerDocumentIndexInSpine = parsedReaderDocumentIndexInSpineJsonNode
            )
        }
    }
}
