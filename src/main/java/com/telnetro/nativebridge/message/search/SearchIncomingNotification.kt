/*
 * Reads incoming search notifications from an already parsed JSON object. One notification
 * replaces the search hits for one reader document of a publication; the other removes them. Each
 * companion parse reads the required keys in a fixed order, throws an IOException naming the first
 * key that is absent, and then builds the instance. The type string passed to the base class marks
 * which notification each class stands for.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Search hits a view search agent reports for one reader document.
 */
sealed class SearchIncomingNotification(type: String) : NativeBridgeMessage(type) {
    class AgentReplaceAnnotations(val agentId: Int, val publicationId: Int, val readerDocumentIndex: Int, val items: List<SearchResultItem>) : SearchIncomingNotification("IReaderDocumentSearchAgentReplaceAnnotationsNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AgentReplaceAnnotations {
                // Only a missing key throws. Jackson's asInt returns 0 for a JSON null or for a
                // string that is not a number, so {"agentId":null} parses as agentId 0 without an
                // error.
                val agentId = (node.get("agentId") ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'agentId'")).asInt()
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'publicationId'")).asInt()
                val readerDocumentIndex = (node.get("readerDocumentIndex") ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'readerDocumentIndex'")).asInt()
                // map walks the elements of the items node. A scalar or JSON null has no elements
                // and yields an empty list, while an object node's values are walked as if they
                // were elements. Any element that is not an object throws an IOException that
                // includes the element's text.
                val items = (node.get("items") ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'items'")).let { it.map { item -> SearchResultItem.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item")) } }
                return AgentReplaceAnnotations(agentId, publicationId, readerDocumentIndex, items)
            }
        }
    }

    /**
     * Carries the same three ids as AgentReplaceAnnotations but no items. Parsing checks agentId,
     * publicationId and readerDocumentIndex in that order and stops at the first missing one.
     */
    class AgentRemoveAnnotations(val agentId: Int, val publicationId: Int, val readerDocumentIndex: Int) : SearchIncomingNotification("IReaderDocumentSearchAgentRemoveAnnotationsNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AgentRemoveAnnotations {
                val agentId = (node.get("agentId") ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'agentId'")).asInt()
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'publicationId'")).asInt()
                val readerDocumentIndex = (node.get("readerDocumentIndex") ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'readerDocumentIndex'")).asInt()
                return AgentRemoveAnnotations(agentId, publicationId, readerDocumentIndex)
            }
        }
    }
}
