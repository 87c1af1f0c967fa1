/*
 * Gives the page progression direction as LTR, RTL or AUTO and turns it into, or back from, the
 * identical JSON string.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The direction in which pages progress.
 */
enum class PageProgressionDirection(val value: String) {
    LTR("LTR"),
    RTL("RTL"),
    AUTO("AUTO");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, PageProgressionDirection> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PageProgressionDirection {
            // The lookup is exact, so " rtl" or "Rtl" throws an IOException that quotes the node
            // as given.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PageProgressionDirection: '$node'")
        }
    }
}
