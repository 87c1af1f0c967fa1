/*
 * Converts one navigation collection between a Kotlin value and JSON, using Jackson. serialize
 * writes the collection's fields into an object the caller has already opened, and wraps each
 * child item in an object of its own. parse reads the same fields back from an ObjectNode and
 * requires every key to be present. It hands each item to
 * WebClientReaderPublicationNavigationItemData and the type to NavigationCollectionType.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class WebClientReaderPublicationNavigationCollectionData(
    val children: List<WebClientReaderPublicationNavigationItemData>,
    val index: Int,
    val title: String?,
    val type: NavigationCollectionType
) {

    /**
     * Writes children, index, title and type as fields only, so the caller must open and close the
     * surrounding object, as the navigation data class does. Each child gets its own start and end
     * object here because the item serializer also writes fields only.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator){
        generator.writeFieldName("children")
        generator.writeStartArray()
        this.children.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("index")
        generator.writeNumber(this.index)
        // A null title is written as an explicit null rather than left out, because parse rejects
        // a missing 'title' key.
        when (val value = this.title) {
            null -> {
                generator.writeNullField("title")
            }
            else -> {
                generator.writeFieldName("title")
                generator.writeString(value)
            }
        }
        generator.writeFieldName("type")
        this.type.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WebClientReaderPublicationNavigationCollectionData {
            val childrenNode = node.get("children") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationCollectionData: 'children'")
            val children = mutableListOf<WebClientReaderPublicationNavigationItemData>()
            for (item in childrenNode) {
                children.add(when (item) {
                    is ObjectNode -> WebClientReaderPublicationNavigationItemData.parse(item)
                    else -> throw IOException("JsonParser: Expected an object when parsing WebClientReaderPublicationNavigationItemData. Actual: ${item}")
                })
            }
            val indexNode = node.get("index") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationCollectionData: 'index'")
            // asInt gives 0 for a value it cannot read as a number instead of failing, so "index":
            // "x" parses as 0.
            val index = indexNode.asInt()
            val titleNode = node.get("title") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationCollectionData: 'title'")
            val title = if (titleNode.isNull) null else titleNode.asText()
            val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationCollectionData: 'type'")
            val type = NavigationCollectionType.parse(typeNode)
            return WebClientReaderPublicationNavigationCollectionData(children, index, title, type)
        }
    }
}
