/*
 * Names the kinds of bridge envelope and converts them to and from JSON strings with Jackson; each
 * constant's value equals its name.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NativeEnvelopeType(val value: String) {
	BRIDGE_READY("BRIDGE_READY"),
	NOTIFICATION("NOTIFICATION"),
	REQUEST("REQUEST"),
	RESPONSE_SUCCESS("RESPONSE_SUCCESS"),
	RESPONSE_ERROR("RESPONSE_ERROR")
	;

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeString(value)
	}

	internal companion object {
		private val valueMapper: HashMap<String, NativeEnvelopeType> by lazy {
			HashMap<String, NativeEnvelopeType>().also { map -> values().forEach { map[it.value] = it } }
		}

		@Throws(IOException::class)
		fun parse(node: JsonNode): NativeEnvelopeType {
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NativeEnvelopeType: '$node'")
		}
	}
}
