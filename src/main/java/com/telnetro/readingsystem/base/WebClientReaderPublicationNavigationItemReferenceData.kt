/*
 * Holds five values that identify a navigation item and converts them to and from JSON with
 * Jackson. serialize streams the fields into an object the caller has already opened. The
 * companion parse reads them back from an ObjectNode and fails with an IOException that names the
 * first missing property. The collectionType value is delegated to NavigationCollectionType in
 * both directions.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class WebClientReaderPublicationNavigationItemReferenceData(
    val collectionIndex: Int,
    val collectionType: NavigationCollectionType,
    val navigationItemId: Int,
    val readerDocumentIndexInSpine: Int,
    val readerPublicationDefaultLocatorUrl: String,
) {
    /**
     * Writes only field-name and value pairs and never the braces, so the caller must call
     * writeStartObject before this and writeEndObject after it.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("collectionIndex")
        generator.writeNumber(this.collectionIndex)

        generator.writeFieldName("collectionType")
        // This call must emit exactly one value, or the next writeFieldName is rejected by the
        // generator.
        this.collectionType.serialize(generator)

        generator.writeFieldName("navigationItemId")
        generator.writeNumber(this.navigationItemId)

        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(this.readerDocumentIndexInSpine)

        generator.writeFieldName("readerPublicationDefaultLocatorUrl")
        generator.writeString(this.readerPublicationDefaultLocatorUrl)

    }

    companion object {
        /**
         * Every property is required, and the keys are checked in the order below, so the error
         * message names the first absent one.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WebClientReaderPublicationNavigationItemReferenceData {
            // asInt converts rather than validates: a numeric string such as "7" becomes 7, and an
            // unconvertible value such as an object becomes 0 instead of failing.
            val collectionIndex = (
                node.get("collectionIndex") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemReferenceData: 'collectionIndex'")
            ).asInt()


            // The raw node is passed on unchecked, so NavigationCollectionType.parse decides which
            // JSON shapes it accepts.
            val collectionType = NavigationCollectionType.Companion.parse(
                node.get("collectionType") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemReferenceData: 'collectionType'")
            )
            val navigationItemId = (
                node.get("navigationItemId") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemReferenceData: 'navigationItemId'")
            ).asInt()


            val readerDocumentIndexInSpine = (
                node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemReferenceData: 'readerDocumentIndexInSpine'")
            ).asInt()


            // asText converts as well, so a number 5 here becomes the string "5".
            val readerPublicationDefaultLocatorUrl = (
                node.get("readerPublicationDefaultLocatorUrl") ?: throw IOException("JsonParser: Property missing when parsing WebClientReaderPublicationNavigationItemReferenceData: 'readerPublicationDefaultLocatorUrl'")
            ).asText()!!


            return WebClientReaderPublicationNavigationItemReferenceData(
                collectionIndex = collectionIndex,
                collectionType = collectionType,
                navigationItemId = navigationItemId,
                readerDocumentIndexInSpine = readerDocumentIndexInSpine,
                readerPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrl,
            )
        }
    }
}
