/*
 * Names the sync media kinds and maps each one to the string used in JSON, which it writes and
 * reads by that exact value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The kinds of sync media a publication or document can play.
 */
enum class SyncMediaFormat(val value: String) {
    EPUB_MEDIA_OVERLAY("EPUB_MEDIA_OVERLAY"),
    TTS("TTS"),
    AUDIO("AUDIO");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built on first use from the value of every constant.
         */
        private val valueMapper: Map<String, SyncMediaFormat> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): SyncMediaFormat {
            // Matching is case-sensitive, so "tts" fails while "TTS" yields TTS.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaFormat: '$node'")
        }
    }
}
