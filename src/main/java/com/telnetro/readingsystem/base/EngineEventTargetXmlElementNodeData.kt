/*
 * Extends the base node data with an XML element's attributes, namespace URI, node name and
 * prefix, and restricts the parent to the same element type. serialize first lets the base write
 * nodeType and parent, then appends the element fields, so one JSON object carries both layers.
 * parse reads that shape back, recursing through parents with this same method.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * nodeType defaults to XML_ELEMENT, and parent is narrowed to this type, so a chain built through
 * this constructor holds only element nodes.
 */
open class EngineEventTargetXmlElementNodeData(
    nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.XML_ELEMENT,
    parent: EngineEventTargetXmlElementNodeData?,
    val attributes: List<AttributeData>,
    val namespaceURI: String?,
    val nodeName: String,
    val prefix: String?
) : EngineEventTargetNodeData(nodeType, parent) {
    /**
     * For example, element p with no parent, no namespace, no prefix and one attribute writes
     * "nodeType":1,"parent":null,"attributes":[{...}],"namespaceURI":null,"nodeName":"p","prefix":null
     * inside the object the caller opened.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("attributes")
        generator.writeStartArray()
        for (attribute in this.attributes) {
            // Each attribute writes fields only, so braces are added around each one; an empty
            // list writes [].
            generator.writeStartObject()
            attribute.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        if (namespaceURI != null) {
            generator.writeFieldName("namespaceURI")
            generator.writeString(namespaceURI)
        } else {
            // Nulls are written explicitly because parse requires the namespaceURI and prefix keys
            // to be present.
            generator.writeNullField("namespaceURI")
        }
        generator.writeFieldName("nodeName")
        generator.writeString(nodeName)
        if (prefix != null) {
            generator.writeFieldName("prefix")
            generator.writeString(prefix)
        } else {
            generator.writeNullField("prefix")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(source: ObjectNode): EngineEventTargetXmlElementNodeData {
            val nodeTypeJsonNode: JsonNode? = source.get("nodeType")
            // Defaults to XML_ELEMENT when absent, unlike the base parse, which defaults to
            // UNKNOWN.
            val parsedNodeTypeJsonNode: EngineEventTargetNodeType = if (nodeTypeJsonNode == null) EngineEventTargetNodeType.XML_ELEMENT else EngineEventTargetNodeType.parse(
                nodeTypeJsonNode
            )
            val parentJsonNode: JsonNode =
                source.get("parent") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'parent'")
            val parsedParentJsonNode: EngineEventTargetXmlElementNodeData?
            parsedParentJsonNode =
                if (parentJsonNode.isNull) {
                    null
                } else {
                    if (parentJsonNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $parentJsonNode")
                    // Recurses with this parse regardless of the parent's nodeType, so no subtype
                    // dispatch happens here; depth equals the chain length.
                    EngineEventTargetXmlElementNodeData.parse(parentJsonNode)
                }

            val attributesJsonNode: JsonNode =
                source.get("attributes") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'attributes'")
            // Iterates the node's elements; any element that is not an object throws, and an empty
            // array yields an empty list.
            val parsedAttributesJsonNode = attributesJsonNode.map { item ->
                if (item !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing AttributeData. Actual: $item")
                AttributeData.parse(item)
            }

            val namespaceURIJsonNode: JsonNode =
                source.get("namespaceURI")
                    ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'namespaceURI'")
            // A JSON null maps to null; any other value is converted by asText.
            val parsedNamespaceURIJsonNode: String? = if (namespaceURIJsonNode.isNull) null else namespaceURIJsonNode.asText()
            val nodeNameJsonNode: JsonNode = source.get("nodeName")
                ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'nodeName'")
            val parsedNodeNameJsonNode: String = nodeNameJsonNode.asText()
            val prefixJsonNode: JsonNode =
                source.get("prefix") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'prefix'")
            val parsedPrefixJsonNode: String?
            parsedPrefixJsonNode =
                if (prefixJsonNode.isNull) {
                    null
                } else {
                    prefixJsonNode.asText()
                }
            return EngineEventTargetXmlElementNodeData(
                nodeType = parsedNodeTypeJsonNode,
                parent = parsedParentJsonNode,
                attributes = parsedAttributesJsonNode,
                namespaceURI = parsedNamespaceURIJsonNode,
                nodeName = parsedNodeNameJsonNode,
                prefix = parsedPrefixJsonNode
            )
        }
    }
}
