package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The lowest level of WebView console messages that is logged. The order runs from most to least verbose.
 */
enum class WebViewLogLevel(val value: String) {
    DEBUG("DEBUG"),
    INFO("INFO"),
    WARNING("WARNING"),
    ERROR("ERROR"),
    NONE("NONE");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, WebViewLogLevel> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): WebViewLogLevel {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for WebViewLogLevel: '$node'")
        }
    }
}
