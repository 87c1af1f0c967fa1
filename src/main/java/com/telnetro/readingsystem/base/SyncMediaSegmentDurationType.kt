/*
 * Maps the three duration kinds of a sync media segment to and from their JSON string form,
 * writing each constant's value and reading it back by exact match.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * How far the duration of a sync media segment is known.
 */
enum class SyncMediaSegmentDurationType(val value: String) {
    FIXED("FIXED"),
    APPROXIMATE("APPROXIMATE"),
    UNKNOWN("UNKNOWN");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaSegmentDurationType> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): SyncMediaSegmentDurationType {
            // The text from asText() must match a value exactly and with the same case, so "fixed"
            // or a number such as 1 fails with an IOException that quotes the node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaSegmentDurationType: '$node'")
        }
    }
}
