/*
 * Lists the X and Y axes and converts each to and from its JSON string through a lookup table
 * built on first use.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class Axis(val value: String) {
    X("X"),
    Y("Y"),
    ;

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        // Looks up a constant by its serialized value
        private val valueMapper by lazy { Axis.entries.associateByTo(HashMap<String, Axis>()) { it.value } }

        fun parse(node: JsonNode): Axis {
            // Matching is exact and case-sensitive: "X" gives X, while "x" throws IOException with
            // the node quoted as JSON.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for Axis: '$node'")
        }
    }
}
