/*
 * Holds the navigation collections of a publication and converts them to and from JSON by handing
 * each entry to the collection class. serialize writes a single 'navigationCollections' array
 * field into an object the caller has opened. parse requires that key and throws on any array
 * entry that is not an object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class WebClientReaderPublicationNavigationData(
    val navigationCollections: List<WebClientReaderPublicationNavigationCollectionData>
) {

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator){
        generator.writeFieldName("navigationCollections")
        generator.writeStartArray()
        // Each collection writes only its fields, so the braces of its object are added here.
        this.navigationCollections.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WebClientReaderPublicationNavigationData {
            val navigationCollectionsNode = node.get("navigationCollections") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationData: 'navigationCollections'")
            val navigationCollections = mutableListOf<WebClientReaderPublicationNavigationCollectionData>()
            // An empty array gives an empty list, and a non-object entry stops the whole parse.
            for (item in navigationCollectionsNode) {
                navigationCollections.add(when (item) {
                    is ObjectNode -> WebClientReaderPublicationNavigationCollectionData.parse(item)
                    else -> throw IOException("JsonParser: Expected an object when parsing WebClientReaderPublicationNavigationCollectionData. Actual: ${item}")
                })
            }
            return WebClientReaderPublicationNavigationData(navigationCollections)
        }
    }
}
