package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for ReaderView.focusOnReadingPosition.
 * The reading engine applies its defaults; no option is set from native code.
 */
class FocusOnReadingPositionOptions {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): FocusOnReadingPositionOptions {
            return FocusOnReadingPositionOptions()
        }
    }
}
