/*
 * Holds the expand mode for a search result's range and moves it to and from one JSON object
 * field.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How the range of a search result is expanded.
 */
data class TextSearchResultOptions(
    val expandMode: TextSearchResultExpandMode = TextSearchResultExpandMode.NO_EXPAND
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("expandMode")
        expandMode.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TextSearchResultOptions {
            // A missing or JSON null expandMode falls back to NO_EXPAND, which matches the
            // constructor default, so {} parses to the default options.
            val expandMode = node.get("expandMode")?.takeUnless { it.isNull }?.let { TextSearchResultExpandMode.parse(it) } ?: TextSearchResultExpandMode.NO_EXPAND
            return TextSearchResultOptions(
                expandMode = expandMode
            )
        }
    }
}
