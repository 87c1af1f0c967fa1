/*
 * Lists the ways a seek may treat an active playback range and maps each one to its JSON string,
 * which is written and parsed by exact value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * What a seek does to an active playback range.
 */
enum class SyncMediaRangeSeekBehavior(val value: String) {
    ALWAYS_REMOVE_RANGE("ALWAYS_REMOVE_RANGE"),
    REMOVE_RANGE_OUTSIDE("REMOVE_RANGE_OUTSIDE"),
    KEEP_RANGE("KEEP_RANGE");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaRangeSeekBehavior> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): SyncMediaRangeSeekBehavior {
            // Any text that matches no constant raises IOException showing the node, and so does a
            // null node's text.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaRangeSeekBehavior: '$node'")
        }
    }
}
