/*
 * Holds the URL of the media an element plays, and writes it to or reads it from JSON through the
 * matching serialize and parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The media resource an audio or video element plays.
 */
data class EngineEventMediaResourceData(
    val url: String
) {
    /**
     * Writes only the field, so the caller opens and closes the enclosing object.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("url")
        generator.writeString(url)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EngineEventMediaResourceData {
            // A missing key throws IOException. A key holding JSON null is not caught by this
            // check, and Jackson's asText turns it into the text "null".
            val url = (node.get("url") ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'url'")).asText()
            return EngineEventMediaResourceData(
                url = url
            )
        }
    }
}
