/*
 * Holds a segment index and a new duration in milliseconds, and moves them to and from JSON
 * through Jackson.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class SyncMediaDurationChangeData(
    val segmentIndex: Int,
    val newDurationMs: Int
)  {
    override fun toString(): String {
        return "SyncMediaDurationChangeData(segmentIndex=$segmentIndex, newDurationMs=$newDurationMs)"
    }

    /**
     * Emits only the two field-value pairs, so the caller must already have started the enclosing
     * object and must close it afterwards.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
        generator.writeFieldName("newDurationMs")
        generator.writeNumber(newDurationMs)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaDurationChangeData {
            // Only a missing key throws. A present value that is not numeric is accepted, because
            // asInt yields 0, so {"segmentIndex": "x"} parses as index 0.
            return SyncMediaDurationChangeData(
                segmentIndex = node.get("segmentIndex")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SyncMediaDurationChangeData: 'segmentIndex'"),
                newDurationMs = node.get("newDurationMs")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SyncMediaDurationChangeData: 'newDurationMs'")
            )
        }
    }
}
