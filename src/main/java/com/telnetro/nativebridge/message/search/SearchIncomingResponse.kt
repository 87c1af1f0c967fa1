/*
 * Turns the reading engine's answers to search iterator requests into typed messages. Each
 * subclass has a companion parse that reads one ObjectNode and hands each result element to
 * SearchResultItem.parse. It throws IOException when the required property is absent or an element
 * is not a JSON object. IteratorNext carries a single item, while IteratorTake and
 * IteratorTakeRemaining build lists in the same way.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Results of a search iterator.
 */
sealed class SearchIncomingResponse(type: String) : NativeBridgeMessage(type) {
    class IteratorNext(val item: SearchResultItem) : SearchIncomingResponse("IReaderDocumentSearchIteratorNextResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorNext {
                // node.get returns null only when the key is absent. An explicit JSON null arrives
                // as a NullNode, fails the ObjectNode cast and throws with "Actual: null" in the
                // message.
                val item = (node.get("item") ?: throw IOException("JsonParser: Property missing when parsing IteratorNext: 'item'")).let { SearchResultItem.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $it")) }
                return IteratorNext(item)
            }
        }
    }

    class IteratorTake(val items: List<SearchResultItem>) : SearchIncomingResponse("IReaderDocumentSearchIteratorTakeResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorTake {
                // The lambda iterates the node's elements: an array of two objects yields two
                // items in order and an empty array yields an empty list. A scalar such as 5 has
                // no elements, so it too yields an empty list without throwing.
                val items = (node.get("items") ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: 'items'")).let { it.map { item -> SearchResultItem.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item")) } }
                return IteratorTake(items)
            }
        }
    }

    class IteratorTakeRemaining(val items: List<SearchResultItem>) : SearchIncomingResponse("IReaderDocumentSearchIteratorTakeRemainingResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorTakeRemaining {
                val items = (node.get("items") ?: throw IOException("JsonParser: Property missing when parsing IteratorTakeRemaining: 'items'")).let { it.map { item -> SearchResultItem.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item")) } }
                return IteratorTakeRemaining(items)
            }
        }
    }
}
