package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for estimating page counts from character counts.
 * The reading engine applies its defaults; no option is set from native code.
 */
class EpubCharacterPageCountEstimationOptions {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubCharacterPageCountEstimationOptions {
            return EpubCharacterPageCountEstimationOptions()
        }
    }
}
