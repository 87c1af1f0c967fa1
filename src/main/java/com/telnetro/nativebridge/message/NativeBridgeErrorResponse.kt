/*
 * Carries an error reply over the native bridge: a required error type and message, plus an
 * optional namespace and stack. serialize writes these after the base type field, and parse
 * rebuilds the object from a Jackson ObjectNode.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

internal class NativeBridgeErrorResponse(
	val errorType: String,
	val message: String,
	val namespace: String? = null,
	val stack: String? = null
) : NativeBridgeMessage(type = "INativeBridgeErrorResponse") {
	@Throws(IOException::class)
	override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)

		generator.writeFieldName("errorType")
		generator.writeString(errorType)

		generator.writeFieldName("message")
		generator.writeString(message)

		// Null optionals are left out of the output instead of being written as null, and parse
		// reads an absent field back as null.
		if (namespace != null) {
			generator.writeFieldName("namespace")
			generator.writeString(namespace)
		}

		if (stack != null) {
			generator.writeFieldName("stack")
			generator.writeString(stack)
		}
	}

	internal companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): NativeBridgeErrorResponse {
			// The node's own type field is not read; the result always carries the fixed type
			// given in the class header.
			val errorType = (node.get("errorType") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'errorType'")).asText()
			val message = (node.get("message") ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'message'")).asText()
			val namespace = node.get("namespace")?.asText()
			val stack = node.get("stack")?.asText()

			return NativeBridgeErrorResponse(
				errorType = errorType,
				message = message,
				namespace = namespace,
				stack = stack
			)
		}
	}
}
