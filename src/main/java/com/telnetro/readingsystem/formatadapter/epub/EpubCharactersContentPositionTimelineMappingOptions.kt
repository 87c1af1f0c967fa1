package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for mapping characters onto the content position timeline.
 * The reading engine applies its defaults; no option is set from native code.
 */
class EpubCharactersContentPositionTimelineMappingOptions {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubCharactersContentPositionTimelineMappingOptions {
            return EpubCharactersContentPositionTimelineMappingOptions()
        }
    }
}
