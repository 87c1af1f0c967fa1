/*
 * Converts publication data to and from JSON. serialize writes the five properties as fields in a
 * fixed order, passing each list element to that element type's own serializer. The companion's
 * parse rebuilds the data from an ObjectNode and throws IOException as soon as any property is
 * absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** The actual data for a ReaderPublication. */
data class ReaderPublicationData(
    val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>,
    val availableSyncMediaFormats: List<SyncMediaFormat>,
    val defaultLocatorUrl: String,
    val sourcePublicationHashSignature: String,
    val spine: List<ReaderDocumentData>,
) {
    // region serializers
    fun serialize(generator: JsonGenerator) {
        // Only field names and values are written here, with no start or end object, so the caller
        // must open the enclosing object before this call and close it afterwards.
        generator.writeFieldName("availableContentPositionTimelineUnits")
        generator.writeStartArray()
        availableContentPositionTimelineUnits.forEach { it.serialize(generator) }
        generator.writeEndArray()

        generator.writeFieldName("availableSyncMediaFormats")
        generator.writeStartArray()
        availableSyncMediaFormats.forEach { it.serialize(generator) }
        generator.writeEndArray()

        generator.writeFieldName("defaultLocatorUrl")
        generator.writeString(defaultLocatorUrl)

        generator.writeFieldName("sourcePublicationHashSignature")
        generator.writeString(sourcePublicationHashSignature)

        generator.writeFieldName("spine")
        generator.writeStartArray()
        // Each spine entry is wrapped in its own start and end object around its fields. An empty
        // spine still writes the field, as [].
        spine.forEach { data ->
            generator.writeStartObject()
            data.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()
    }

    // endregion

    // region parsers
    companion object {
        /**
         * The properties are read in the order of the constructor arguments, so when several are
         * absent, only the first missing one is named in the IOException.
         */
        fun parse(node: ObjectNode): ReaderPublicationData = ReaderPublicationData(
            availableContentPositionTimelineUnits = node["availableContentPositionTimelineUnits"]?.map { element ->
                ContentPositionTimelineUnit.parse(element)
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableContentPositionTimelineUnits'"),
            availableSyncMediaFormats = node["availableSyncMediaFormats"]?.map { element ->
                SyncMediaFormat.parse(element)
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableSyncMediaFormats'"),
            defaultLocatorUrl = node["defaultLocatorUrl"]?.asText() ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'defaultLocatorUrl'"),
            sourcePublicationHashSignature = node["sourcePublicationHashSignature"]?.asText() ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'sourcePublicationHashSignature'"),
            spine = node["spine"]?.map {
                // A single spine element that is not a JSON object aborts the whole parse, because
                // ReaderDocumentData.parse takes only an ObjectNode.
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderDocumentData. Actual: $it")
                ReaderDocumentData.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'spine'"),
        )
    }

    // endregion
}
