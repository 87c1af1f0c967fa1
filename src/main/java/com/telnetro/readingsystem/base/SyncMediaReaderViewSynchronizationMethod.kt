/*
 * Names the two ways of bringing the player and the reader view back in step, and maps each to its
 * JSON string, which is read and written by exact value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Which side follows when the player and the reader view are brought back in sync.
 */
enum class SyncMediaReaderViewSynchronizationMethod(val value: String) {
    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK"),
    READER_VIEW_GO_TO("READER_VIEW_GO_TO");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationMethod> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationMethod {
            // The lookup map is keyed by value, so input must be exactly "SYNC_MEDIA_SEEK" or
            // "READER_VIEW_GO_TO"; anything else throws IOException.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationMethod: '$node'")
        }
    }
}
