/*
 * Names the cases in which playback waits for the reader view to reach the active segment, and
 * maps each to its JSON string by exact value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * When playback waits for the reader view to show the active segment.
 */
enum class SyncMediaReaderViewSynchronizationWaitBehavior(val value: String) {
    WAIT_OUTSIDE_VISIBLE("WAIT_OUTSIDE_VISIBLE"),
    WAIT_OUTSIDE_ADJACENT("WAIT_OUTSIDE_ADJACENT"),
    NEVER_WAIT("NEVER_WAIT");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationWaitBehavior> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationWaitBehavior {
            // Matching is case-sensitive on the node's text, so "never_wait" raises IOException
            // while "NEVER_WAIT" yields NEVER_WAIT.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationWaitBehavior: '$node'")
        }
    }
}
