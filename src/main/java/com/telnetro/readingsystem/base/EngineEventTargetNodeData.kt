/*
 * Holds a node type and an optional parent node, forming a chain that serializes to nested JSON
 * objects and parses back recursively. serialize writes nodeType as a number, then writes the
 * parent inside its own braces by calling the parent's possibly overridden serialize, so subclass
 * fields are included. parse reads the same shape and picks the parent's class from the parent's
 * nodeType.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class EngineEventTargetNodeData(
    val nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.UNKNOWN,
    val parent: EngineEventTargetNodeData?
) {
    /**
     * Writes fields only, so the caller supplies the enclosing object; recursion depth equals the
     * length of the parent chain.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("nodeType")
        nodeType.serialize(generator)
        if (parent != null) {
            generator.writeFieldName("parent")
            generator.writeStartObject()
            parent.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("parent")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(source: ObjectNode): EngineEventTargetNodeData {
            // nodeType may be absent at this level and then defaults to UNKNOWN, but the parent's
            // nodeType is required for the dispatch below.
            val nodeTypeJsonNode: JsonNode? = source.get("nodeType")
            val parsedNodeTypeJsonNode: EngineEventTargetNodeType = if (nodeTypeJsonNode == null) EngineEventTargetNodeType.UNKNOWN else EngineEventTargetNodeType.parse(
                nodeTypeJsonNode
            )
            val parentJsonNode: JsonNode = source.get("parent") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetNodeData: 'parent'")
            val parsedParentJsonNode: EngineEventTargetNodeData?
            parsedParentJsonNode =
                if (parentJsonNode.isNull) {
                    null
                } else {
                    if (parentJsonNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EngineEventTargetNodeData. Actual: $parentJsonNode")
                    // The type is compared as text, so a numeric 101 and the string "101" select
                    // the same branch; any other value, such as 2, throws.
                    val valueFromParentJsonNode = parentJsonNode.get("nodeType")?.asText() ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetNodeData: 'nodeType'")
                    when (valueFromParentJsonNode) {
                        "0" -> EngineEventTargetNodeData.parse(parentJsonNode)
                        "1" -> EngineEventTargetXmlElementNodeData.parse(parentJsonNode)
                        "101" -> SyncMediaEngineEventTargetXmlElementNodeData.parse(parentJsonNode)
                        else ->
                            throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetNodeData: '$valueFromParentJsonNode'")
                    }
                }

            // The node itself is always built as the base class, whatever nodeType it read; only
            // the parent is dispatched to a subtype.
            return EngineEventTargetNodeData(
                nodeType = parsedNodeTypeJsonNode,
                parent = parsedParentJsonNode
            )
        }
    }
}
