package com.telnetro.readingsystem.engine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options of the audio renderer of a sync media timeline.
 * The reading engine applies its defaults; no option is set from native code.
 */
class SyncMediaAudioRendererOptions {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaAudioRendererOptions {
            return SyncMediaAudioRendererOptions()
        }
    }
}
