/*
 * Gives a publication's preferred orientation as AUTO, LANDSCAPE or PORTRAIT and converts it to
 * and from the matching JSON string.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The preferred orientation of a publication.
 */
enum class PublicationOrientation(val value: String) {
    AUTO("AUTO"),
    LANDSCAPE("LANDSCAPE"),
    PORTRAIT("PORTRAIT");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * The keys are each constant's value, which here equals its name, and the map is filled
         * lazily on the first parse.
         */
        private val valueMapper: Map<String, PublicationOrientation> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PublicationOrientation {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationOrientation: '$node'")
        }
    }
}
