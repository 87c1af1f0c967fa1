package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A clip of a media object of the timeline, from [startMs] to [endMs]. A null endMs plays to the
 * end of the media object.
 *
 * @property objectIndex The index of the media object in the timeline's mediaObjects.
 */
class SyncMediaAudioRef(
    val objectIndex: Int,
    val startMs: Int,
    val endMs: Int?
) : SyncMediaObjectRef(SyncMediaObjectRefType.AUDIO) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("objectIndex")
        generator.writeNumber(objectIndex)
        generator.writeFieldName("startMs")
        generator.writeNumber(startMs)
        if (endMs != null) {
            generator.writeFieldName("endMs")
            generator.writeNumber(endMs)
        } else {
            generator.writeNullField("endMs")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaAudioRef {
            val objectIndex = (node.get("objectIndex")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaAudioRef: 'objectIndex'")).asInt()
            val startMs = (node.get("startMs")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaAudioRef: 'startMs'")).asInt()
            val endMs = node.get("endMs")?.takeUnless { it.isNull }?.asInt()
            return SyncMediaAudioRef(objectIndex, startMs, endMs)
        }
    }
}
