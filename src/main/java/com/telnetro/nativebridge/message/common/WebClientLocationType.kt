/*
 * Lists the two location kinds and maps each one to and from its wire string. That string is the
 * "type" field written by WebClientLocation.serialize.
 */
package com.telnetro.nativebridge.message.common

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class WebClientLocationType(val value: kotlin.String) {
    LOCATOR("LOCATOR"),
    NAVIGATION_ITEM("NAVIGATION_ITEM");

    companion object {
        /**
         * The map is built once, on first use, and is keyed by wire string.
         */
        private val valueMapper: HashMap<kotlin.String, WebClientLocationType> by kotlin.lazy {
            HashMap<kotlin.String, WebClientLocationType>().also {
                for (instance in WebClientLocationType.values()) {
                    it[instance.value] = instance
                }
            }
        }

        fun parse(
            node: JsonNode
        ): WebClientLocationType {
            // The node's text form is looked up in the map. A number, or an explicit null (whose
            // text is "null"), finds no entry and throws.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for WebClientLocationType: '$node'")
        }
    }

    fun serialize(
        generator: JsonGenerator
    ) {
        generator.writeString(value)
    }
}
