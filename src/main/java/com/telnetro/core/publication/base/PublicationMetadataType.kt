/*
 * Names the three kinds of publication the metadata can describe, EPUB, PDF and WP, and writes or
 * reads each as the JSON string equal to its constant name.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The kind of publication the metadata belongs to.
 */
enum class PublicationMetadataType(val value: String) {
    EPUB_PUBLICATION_METADATA("EPUB_PUBLICATION_METADATA"),
    PDF_PUBLICATION_METADATA("PDF_PUBLICATION_METADATA"),
    WP_PUBLICATION_METADATA("WP_PUBLICATION_METADATA");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, PublicationMetadataType> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PublicationMetadataType {
            // Unknown strings, including other casing or trailing spaces, throw an IOException
            // whose message shows the raw node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationMetadataType: '$node'")
        }
    }
}
