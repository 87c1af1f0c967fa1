/*
 * Carries the answer to a data-source fetch as one base64 text field, converted to and from JSON.
 * serialize writes the field after the base message's output, and parse reads it back from a
 * decoded ObjectNode.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class RandomAccessDataSourceOutgoingResponse private constructor(type: String) : NativeBridgeMessage(type) {
    class Fetch(val base64: String) : RandomAccessDataSourceOutgoingResponse("IRandomAccessDataSourceFetchResponse") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            // The text is written exactly as held, and nothing here decodes or checks the base64
            // payload.
            generator.writeString(base64)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Fetch {
                // A JSON null counts as present, so it passes this check and asText yields the
                // string "null". Numbers likewise become their text form.
                val base64Node = node["base64"]
                if (base64Node == null) {
                    throw IOException("JsonParser: Property missing when parsing Fetch: 'base64'")
                }
                val base64 = base64Node.asText()
                return Fetch(base64)
            }
        }
    }

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }


}
