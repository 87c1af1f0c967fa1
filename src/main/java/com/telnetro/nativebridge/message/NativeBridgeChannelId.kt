/*
 * Lists the bridge channel identifiers and converts them to and from JSON strings with Jackson;
 * each constant's value equals its name. serialize writes that value as a bare string, and parse
 * maps a node's text back through a table built on first use.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NativeBridgeChannelId(val value: String) {
	ANNOTATION_LAYER("ANNOTATION_LAYER"),
	CONSOLE("CONSOLE"),
	CONTENT_POSITION_TIMELINE("CONTENT_POSITION_TIMELINE"),
	NATIVE_AUDIO_PLAYER("NATIVE_AUDIO_PLAYER"),
	RANDOM_ACCESS_DATA_SOURCE("RANDOM_ACCESS_DATA_SOURCE"),
	READER_DOCUMENT_SEARCH("READER_DOCUMENT_SEARCH"),
	READER_PUBLICATION("READER_PUBLICATION"),
	READING_SYSTEM_ENGINE("READING_SYSTEM_ENGINE"),
	RESOURCE_PROVIDER("RESOURCE_PROVIDER"),
	SYNC_MEDIA_TIMELINE("SYNC_MEDIA_TIMELINE"),
	TTS("TTS"),
	VIEW("VIEW")
	;

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeString(value)
	}

	internal companion object {
		private val valueMapper: HashMap<String, NativeBridgeChannelId> by lazy {
			HashMap<String, NativeBridgeChannelId>().also { map -> values().forEach { map[it.value] = it } }
		}

		/**
		 * Matching is exact: "TTS" gives TTS, but "tts" or any unlisted text throws IOException.
		 */
		@Throws(IOException::class)
		fun parse(node: JsonNode): NativeBridgeChannelId {
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NativeBridgeChannelId: '$node'")
		}
	}
}
