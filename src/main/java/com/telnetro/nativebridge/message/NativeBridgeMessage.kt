/*
 * Base bridge message holding a type string. serialize writes only the type field into a JSON
 * object the caller has already opened; subclasses call it first, so type comes before their own
 * fields.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class NativeBridgeMessage(val type: String) {
	@Throws(IOException::class)
	open fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("type")
		generator.writeString(type)
	}

	internal companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): NativeBridgeMessage {
			val type = (node.get("type") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeMessage: 'type'")).asText()

			return NativeBridgeMessage(
				type = type
			)
		}
	}
}
