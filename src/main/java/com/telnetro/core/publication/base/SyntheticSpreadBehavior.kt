/*
 * Maps four spread modes to and from JSON strings: serialize writes the mode's value, and parse
 * looks up the node's text in a lazily built table, throwing IOException when nothing matches.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyntheticSpreadBehavior(val value: String) {
    NONE("NONE"),
    LANDSCAPE("LANDSCAPE"),
    BOTH("BOTH"),
    AUTO("AUTO");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: JsonNode): SyntheticSpreadBehavior {
            // Matching is exact and case-sensitive, so "auto" is rejected, and the error message
            // quotes the node's JSON form.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyntheticSpreadBehavior: '${node}'")
        }

        private val valueMapper by lazy {
            mapOf(
                "NONE" to SyntheticSpreadBehavior.NONE,

                "LANDSCAPE" to SyntheticSpreadBehavior.LANDSCAPE,

                "BOTH" to SyntheticSpreadBehavior.BOTH,

                "AUTO" to SyntheticSpreadBehavior.AUTO
            )
        }
    }
}
