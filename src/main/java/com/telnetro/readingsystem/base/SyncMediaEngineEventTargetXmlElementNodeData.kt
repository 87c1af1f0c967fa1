/*
 * Parses an XML element target for sync media by reading it first as a generic engine event XML
 * element. It then copies that result's fields into this subtype with its own node type. It adds
 * no fields or serialization of its own.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An XML element of a sync media segment target, such as a media overlay text element.
 */
class SyncMediaEngineEventTargetXmlElementNodeData(
    nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT,
    parent: EngineEventTargetXmlElementNodeData?,
    attributes: List<AttributeData>,
    namespaceURI: String?,
    nodeName: String,
    prefix: String?
) : EngineEventTargetXmlElementNodeData(nodeType, parent, attributes, namespaceURI, nodeName, prefix) {
    companion object {
        @Throws(IOException::class)
        fun parse(source: JsonNode): SyncMediaEngineEventTargetXmlElementNodeData {
            if (source !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: $source")
            val element = EngineEventTargetXmlElementNodeData.parse(source)
            // The node type is read from the source rather than taken from the generic result. An
            // absent key defaults to the sync media XML element type.
            val nodeType = source.get("nodeType")?.let { EngineEventTargetNodeType.parse(it) }
                ?: EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT
            // The parent is cast, so a parent of another node type throws ClassCastException
            // instead of IOException.
            return SyncMediaEngineEventTargetXmlElementNodeData(
                nodeType = nodeType,
                parent = element.parent as EngineEventTargetXmlElementNodeData?,
                attributes = element.attributes,
                namespaceURI = element.namespaceURI,
                nodeName = element.nodeName,
                prefix = element.prefix
            )
        }
    }
}
