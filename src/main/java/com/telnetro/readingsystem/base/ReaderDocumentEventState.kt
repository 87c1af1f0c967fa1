package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/** The event state model. */
enum class ReaderDocumentEventState(val value: String) {
    // The specified event has not yet been processed.
    NOT_PROCESSED("NOT_PROCESSED"),

    // The specified event has been processed.
    PROCESSED("PROCESSED"),

    // The default behavior of the event has been prevented.
    DEFAULT_PREVENTED("DEFAULT_PREVENTED");

    /**
     * Writes only the value string; the caller supplies any field name or array around it.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once on first use and keyed by the wire string, so a new entry becomes parseable
         * without further changes.
         */
        private val valueMapper: Map<String, ReaderDocumentEventState> by lazy {
            val map = HashMap<String, ReaderDocumentEventState>()
            for (state in entries) {
                map[state.value] = state
            }
            map
        }

        fun parse(node: JsonNode): ReaderDocumentEventState {
            // Text matching no entry value exactly, including a case difference, throws
            // IOException instead of returning null.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for ReaderDocumentEventState: '$node'")
        }
    }
}
