/*
 * A bridge message with the fixed type "IChannelReadyNotification" and no other fields; serialize
 * writes only the type field, and parse ignores the node's contents.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

internal class BridgeReadyNotification : NativeBridgeMessage(type = "IChannelReadyNotification") {
	@Throws(IOException::class)
	override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
	}

	internal companion object {
		fun parse(node: ObjectNode): BridgeReadyNotification {
			return BridgeReadyNotification()
		}
	}
}
