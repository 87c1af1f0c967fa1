/*
 * Holds the whole sync-media timeline of a publication and moves it to and from Jackson JSON.
 * serialize writes the eight properties as fields of an object the caller has already opened, in
 * the same order parse reads them back, so writeStartObject, then serialize, then writeEndObject
 * produces input that parse accepts. Nested media objects and segments get their own object
 * brackets here, while ref types and the format write single values. parse requires every key and
 * fails with IOException on the first missing one.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Information about a publication's SyncMedia.
 *
 * @param approximateDurationMs The approximate duration in milliseconds.
 * @param mediaObjectRefTypes List of SyncMediaObjectRefType objects representing the different references
 * to each SyncMediaObjectData object included in the timeline.
 * @param mediaObjects A list containing all SyncMedia objects associated with the publication.
 * @param publicationHashSignature A hash signature that is unique to the publication.
 * @param readerDocumentIndexes Indexes of the reader documents associated with the publication's SyncMedia segments.
 * @param readerPublicationDefaultLocatorUrl The target resource that represents a publication's default locator.
 * @param segments A list containing all the SyncMedia segments associated with a publication.
 * @param syncMediaFormat The format of the SyncMedia associated with the current publication.
 */
public data class SyncMediaTimelineData(
    public val approximateDurationMs: Int,
    public val mediaObjectRefTypes: List<SyncMediaObjectRefType>,
    public val mediaObjects: List<SyncMediaObjectData>,
    public val publicationHashSignature: String,
    public val readerDocumentIndexes: List<Int>,
    public val readerPublicationDefaultLocatorUrl: String,
    public val segments: List<SyncMediaSegmentData>,
    public val syncMediaFormat: SyncMediaFormat,
) {
    /**
     * Writes no start or end object of its own; calling it outside an open object makes the
     * Jackson generator reject the first field name.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("approximateDurationMs")
        generator.writeNumber(approximateDurationMs)
        generator.writeFieldName("mediaObjectRefTypes")
        generator.writeStartArray()
        // Each ref type writes a bare value into the array, with no object wrapper around it.
        mediaObjectRefTypes.forEach { element ->
            element.serialize(generator)
        }
        generator.writeEndArray()
        generator.writeFieldName("mediaObjects")
        generator.writeStartArray()
        // These element serializers emit only fields, so each one is wrapped in its own start and
        // end object to form one array entry; segments below follow the same pattern.
        mediaObjects.forEach { element ->
            generator.writeStartObject()
            element.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("publicationHashSignature")
        generator.writeString(publicationHashSignature)
        generator.writeFieldName("readerDocumentIndexes")
        generator.writeStartArray()
        // Indexes are written in list order, with duplicates kept as given.
        readerDocumentIndexes.forEach { element ->
            generator.writeNumber(element)
        }
        generator.writeEndArray()
        generator.writeFieldName("readerPublicationDefaultLocatorUrl")
        generator.writeString(readerPublicationDefaultLocatorUrl)
        generator.writeFieldName("segments")
        generator.writeStartArray()
        segments.forEach { element ->
            generator.writeStartObject()
            element.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("syncMediaFormat")
        // The format writes its value directly after the field name, ending this object's fields;
        // the caller closes the object.
        syncMediaFormat.serialize(generator)
    }

    public companion object {
        /**
         * Takes the object whose fields serialize wrote. Lists keep the JSON array order and empty
         * arrays give empty lists; every one of the eight keys must be present even when its value
         * is unusable.
         */
        public fun parse(node: ObjectNode): SyncMediaTimelineData {
            val propApproximateDurationMs: Int
            val nodeApproximateDurationMs = node.get("approximateDurationMs")
            if (nodeApproximateDurationMs != null) {
                // asInt truncates fractions and turns non-numeric text into 0, so 1500.9 reads as
                // 1500 and "abc" as 0.
                propApproximateDurationMs = nodeApproximateDurationMs.asInt()
            } else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'approximateDurationMs'")
            }
            val propMediaObjectRefTypes: List<SyncMediaObjectRefType>
            val nodeMediaObjectRefTypes = node.get("mediaObjectRefTypes")
            if (nodeMediaObjectRefTypes != null) {
                val mediaObjectRefTypesList = mutableListOf<SyncMediaObjectRefType>()
                // forEach over a JsonNode walks array elements; a JSON null or scalar value here
                // walks nothing and yields an empty list rather than an error, and the same holds
                // for the other arrays below.
                nodeMediaObjectRefTypes.forEach { neMediaObjectRefType ->
                    mediaObjectRefTypesList.add(
                        SyncMediaObjectRefType.parse(neMediaObjectRefType)
                    )
                }
                propMediaObjectRefTypes = mediaObjectRefTypesList
            } else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjectRefTypes'")
            }
            val propMediaObjects: List<SyncMediaObjectData>
            val nodeMediaObjects = node.get("mediaObjects")
            if (nodeMediaObjects != null) {
                val mediaObjectsList = mutableListOf<SyncMediaObjectData>()
                // Each element must be an object; a string or number entry aborts the whole parse
                // with an IOException naming that entry.
                nodeMediaObjects.forEach { neMediaObjectData ->
                    mediaObjectsList.add(
                        (neMediaObjectData as? ObjectNode)?.let { SyncMediaObjectData.parse(it) }
                            ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectData. Actual: $neMediaObjectData")
                    )
                }
                propMediaObjects = mediaObjectsList
            } else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjects'")
            }
            val propPublicationHashSignature: String
            val nodePublicationHashSignature = node.get("publicationHashSignature")
            if (nodePublicationHashSignature != null) {
                // asText accepts any node kind, so a JSON null signature is stored as the text
                // "null".
                propPublicationHashSignature = nodePublicationHashSignature.asText()
            } else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'publicationHashSignature'")
            }
            val propReaderDocumentIndexes: List<Int>
            val nodeReaderDocumentIndexes = node.get("readerDocumentIndexes")
            if (nodeReaderDocumentIndexes != null) {
                val readerDocumentIndexesList = mutableListOf<Int>()
                // Entries convert loosely, so [3, "7", null] becomes [3, 7, 0].
                nodeReaderDocumentIndexes.forEach { neReaderDocumentIndex ->
                    readerDocumentIndexesList.add(
                        neReaderDocumentIndex.asInt()
                    )
                }
                propReaderDocumentIndexes = readerDocumentIndexesList
            } else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'readerDocumentIndexes'")
            }
            val propReaderPublicationDefaultLocatorUrl: String
            val nodeReaderPublicationDefaultLocatorUrl = node.get("readerPublicationDefaultLocatorUrl")
            if (nodeReaderPublicationDefaultLocatorUrl != null) {
                propReaderPublicationDefaultLocatorUrl = nodeReaderPublicationDefaultLocatorUrl.asText()
            } else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'readerPublicationDefaultLocatorUrl'")
            }
            val propSegments: List<SyncMediaSegmentData>
            val nodeSegments = node.get("segments")
            if (nodeSegments != null) {
                val segmentsList = mutableListOf<SyncMediaSegmentData>()
                // Same rule as media objects: a non-object entry stops parsing, and array order
                // becomes list order.
                nodeSegments.forEach { neSegmentData ->
                    segmentsList.add(
                        (neSegmentData as? ObjectNode)?.let { SyncMediaSegmentData.parse(it) }
                            ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentData. Actual: $neSegmentData")
                    )
                }
                propSegments = segmentsList
            } else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'segments'")
            }
            val propSyncMediaFormat: SyncMediaFormat
            val nodeSyncMediaFormat = node.get("syncMediaFormat")
            if (nodeSyncMediaFormat != null) {
                propSyncMediaFormat = SyncMediaFormat.parse(nodeSyncMediaFormat)
            } else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'syncMediaFormat'")
            }
            // No cross-checks are made between the parsed values, so segments,
            // readerDocumentIndexes and mediaObjects may differ in length and the duration is not
            // compared with anything.
            return SyncMediaTimelineData(
                approximateDurationMs = propApproximateDurationMs,
                mediaObjectRefTypes = propMediaObjectRefTypes,
                mediaObjects = propMediaObjects,
                publicationHashSignature = propPublicationHashSignature,
                readerDocumentIndexes = propReaderDocumentIndexes,
                readerPublicationDefaultLocatorUrl = propReaderPublicationDefaultLocatorUrl,
                segments = propSegments,
                syncMediaFormat = propSyncMediaFormat,
            )
        }
    }
}
