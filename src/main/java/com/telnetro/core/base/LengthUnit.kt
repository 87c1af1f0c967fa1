/*
 * Lists the units a Length may use and converts each to and from a JSON string equal to its
 * constant name.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class LengthUnit(val value: String) {
    CSS_PIXELS("CSS_PIXELS"),
    PERCENT("PERCENT"),
    DEVICE_PIXELS("DEVICE_PIXELS"),
    ;

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        // Looks up a constant by its serialized value
        private val valueMapper by lazy { LengthUnit.entries.associateByTo(HashMap<String, LengthUnit>()) { it.value } }

        fun parse(node: JsonNode): LengthUnit {
            // Unknown or differently cased text throws IOException quoting the node.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for LengthUnit: '$node'")
        }
    }
}
