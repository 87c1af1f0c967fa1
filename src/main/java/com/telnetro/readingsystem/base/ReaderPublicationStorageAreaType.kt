/*
 * Lists the two storage area kinds and converts each to and from its JSON string. serialize writes
 * the value string, and parse looks the text up in a map from value to entry.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderPublicationStorageAreaType(val value: String) {
	LOCAL_STORAGE("LOCAL_STORAGE"),
	SESSION_STORAGE("SESSION_STORAGE")
	;

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeString(this.value)
	}

	companion object {
		/**
		 * The map is built on first access, so the first parse pays for the scan of entries.
		 */
		private val valueMapper : HashMap<String, ReaderPublicationStorageAreaType> by lazy {
			val map = HashMap<String, ReaderPublicationStorageAreaType>()
			for (value in ReaderPublicationStorageAreaType.entries) {
				map[value.value] = value
			}
			map
		}

		@Throws(IOException::class)
		fun parse(node : JsonNode) : ReaderPublicationStorageAreaType {
			val nodeValue: String = node.asText()
			// The lookup is case-sensitive, so text such as "local_storage" finds no entry and
			// throws IOException.
			return valueMapper[nodeValue] ?: throw IOException("JsonParser: Unexpected enum value for ReaderPublicationStorageAreaType: '" + node + "'")
		}
	}
}
