package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How text nodes of content documents are split.
 * The reading engine applies its defaults; no option is set from native code.
 */
class EpubTextNodeSplitOptions {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubTextNodeSplitOptions {
            return EpubTextNodeSplitOptions()
        }
    }
}
