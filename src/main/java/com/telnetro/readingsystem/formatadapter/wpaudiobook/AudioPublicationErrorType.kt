/*
 * Lists the error kinds of an audio publication, each carrying the exact string used in JSON;
 * serialize writes that string and parse maps it back.
 */
package com.telnetro.readingsystem.formatadapter.wpaudiobook

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The kinds of errors in loading an audio publication.
 */
enum class AudioPublicationErrorType(val value: String) {
    INVALID_NAVIGATION_DOCUMENT("INVALID_NAVIGATION_DOCUMENT"),
    INVALID_URL_IN_PUBLICATION_RESOURCE("INVALID_URL_IN_PUBLICATION_RESOURCE");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once on first use; the strings must stay distinct, since associateBy keeps only
         * the last constant for a repeated key.
         */
        private val valueMapper: Map<String, AudioPublicationErrorType> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): AudioPublicationErrorType {
            // Matching is exact, so any other text, including a different letter case, throws
            // IOException.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for AudioPublicationErrorType: '$node'")
        }
    }
}
