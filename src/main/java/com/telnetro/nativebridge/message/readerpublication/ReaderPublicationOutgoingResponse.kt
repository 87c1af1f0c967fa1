/*
 * Defines the responses about a reader publication. The only one here is a decrypted resource
 * carried as a base64 string. It writes the base message fields first and parses itself from an
 * ObjectNode, throwing IOException when the property is missing.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ReaderPublicationOutgoingResponse(
    type: String
): NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class DecryptResource(
        public val base64: String
    ): ReaderPublicationOutgoingResponse("IReaderPublicationDecryptResourceResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            // The string is written as given, and no encoding or length check happens here.
            generator.writeString(this.base64)
        }
        public companion object {
            public fun parse(node: ObjectNode): DecryptResource {
                val base64Node = node.get("base64") ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
                // asText accepts any scalar node, so a numeric base64 value comes back as its
                // decimal text rather than failing.
                val base64 = base64Node.asText()
                return DecryptResource(base64)
            }
        }
    }
}
