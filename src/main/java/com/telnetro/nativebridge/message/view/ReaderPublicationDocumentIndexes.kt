/*
 * Holds a publication id and a spine index and maps them to and from two flat JSON number fields,
 * using the same key names in both directions.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Identifies a reader document by its publication and its place in the spine.
 */
data class ReaderPublicationDocumentIndexes(
    val publicationId: Int,
    val indexInSpine: Int
) {
    /**
     * Writes fields only; the caller wraps them in an object.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("publicationId")
        generator.writeNumber(publicationId)
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(indexInSpine)
    }

    companion object {
        /**
         * No range checks: a negative index is accepted, and a key holding JSON null reads as 0
         * rather than throwing.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationDocumentIndexes {
            val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'publicationId'")).asInt()
            val indexInSpine = (node.get("indexInSpine") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'indexInSpine'")).asInt()
            return ReaderPublicationDocumentIndexes(
                publicationId = publicationId,
                indexInSpine = indexInSpine
            )
        }
    }
}
