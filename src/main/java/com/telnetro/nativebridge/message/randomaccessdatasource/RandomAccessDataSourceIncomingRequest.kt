/*
 * Models a request that asks for a byte range of a numbered data source, and converts it to and
 * from JSON. serialize writes sourceId, start and end after whatever the base message writes.
 * parse reads the same three keys back from an already-decoded ObjectNode. The type string passed
 * to the base constructor names the message kind, but parse neither reads nor compares it.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Because the class is sealed and its constructor is private, only classes nested here can extend
 * it, and Fetch is the only one.
 */
sealed class RandomAccessDataSourceIncomingRequest private constructor(type: String) : NativeBridgeMessage(type) {
    class Fetch(val sourceId: Int, val start: Long, val end: Long) : RandomAccessDataSourceIncomingRequest("IRandomAccessDataSourceFetchRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Field names are written with no writeStartObject, so the caller must already have
            // opened an object; Jackson rejects writeFieldName outside one.
            super.serialize(generator)
            generator.writeFieldName("sourceId")
            generator.writeNumber(sourceId)
            generator.writeFieldName("start")
            generator.writeNumber(start)
            generator.writeFieldName("end")
            generator.writeNumber(end)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Fetch {
                // get returns null only when the key is absent. An explicit JSON null passes this
                // check, and asInt turns it into 0, as it does non-numeric text.
                val sourceIdNode = node["sourceId"]
                if (sourceIdNode == null) {
                    throw IOException("JsonParser: Property missing when parsing Fetch: 'sourceId'")
                }
                val sourceId = sourceIdNode.asInt()
                val startNode = node["start"]
                if (startNode == null) {
                    throw IOException("JsonParser: Property missing when parsing Fetch: 'start'")
                }
                val start = startNode.asLong()
                val endNode = node["end"]
                if (endNode == null) {
                    throw IOException("JsonParser: Property missing when parsing Fetch: 'end'")
                }
                val end = endNode.asLong()
                return Fetch(sourceId, start, end)
            }
        }
    }

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }


}
