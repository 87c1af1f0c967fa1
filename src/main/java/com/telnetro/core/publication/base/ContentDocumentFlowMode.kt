/*
 * Lists the four preferred flows of content documents, each tied to the JSON string equal to its
 * name, and converts between the two.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The preferred flow of content documents.
 */
enum class ContentDocumentFlowMode(val value: String) {
    AUTO("AUTO"),
    PAGINATED("PAGINATED"),
    SCROLLED_CONTINUOUS("SCROLLED_CONTINUOUS"),
    SCROLLED_DOC("SCROLLED_DOC");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once, on the first parse, from every constant's value, so a new constant is found
         * without extra code.
         */
        private val valueMapper: Map<String, ContentDocumentFlowMode> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ContentDocumentFlowMode {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentDocumentFlowMode: '$node'")
        }
    }
}
