/*
 * Names the two layouts a content document can have, reflowable or pre-paginated, and writes or
 * reads each one as the JSON string equal to its name.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * How a content document is laid out.
 */
enum class ContentDocumentLayout(val value: String) {
    REFLOWABLE("REFLOWABLE"),
    PRE_PAGINATED("PRE_PAGINATED");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ContentDocumentLayout> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ContentDocumentLayout {
            // A node that is not a string is read through asText, so a number or an object finds
            // no match and throws.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentDocumentLayout: '$node'")
        }
    }
}
