package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How remote resources referenced by content documents are handled.
 * The reading engine applies its defaults; no option is set from native code.
 */
class EpubRemoteResourceOptions {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubRemoteResourceOptions {
            return EpubRemoteResourceOptions()
        }
    }
}
