/*
 * Writes and reads the JSON form of a sync media object reference. serialize emits only the "type"
 * field, which SyncMediaAudioRef.serialize writes first before its own fields. parse reads "type"
 * and picks the concrete class from it.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Something a sync media segment plays or shows. [type] tells which; audio clips are
 * [SyncMediaAudioRef]s.
 */
open class SyncMediaObjectRef(
    val type: SyncMediaObjectRefType
) {
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        type.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaObjectRef {
            val type = SyncMediaObjectRefType.parse(node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaObjectRef: 'type'"))
            return when (type) {
                // The whole node is passed on, so SyncMediaAudioRef.parse reads objectIndex,
                // startMs and endMs from the same object as the type.
                SyncMediaObjectRefType.AUDIO -> SyncMediaAudioRef.parse(node)
                else -> SyncMediaObjectRef(type)
            }
        }
    }
}
