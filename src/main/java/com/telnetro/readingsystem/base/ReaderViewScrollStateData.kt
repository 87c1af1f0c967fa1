/*
 * Carries a snapshot of the renderer's scroll position and converts it to and from JSON. Unlike
 * the gesture options, every property is required and none has a default. serialize always writes
 * all four fields into an object the caller has opened. parse checks the keys in field order and
 * throws an IOException naming the first one that is missing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewScrollStateData(
    val rendererClientHeight: Double,
    val scrollTop: Double,
    val scrollHeight: Double,
    val scrolling: Boolean,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("rendererClientHeight")
        generator.writeNumber(this.rendererClientHeight)
        generator.writeFieldName("scrollTop")
        generator.writeNumber(this.scrollTop)
        generator.writeFieldName("scrollHeight")
        generator.writeNumber(this.scrollHeight)
        generator.writeFieldName("scrolling")
        generator.writeBoolean(this.scrolling)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewScrollStateData {
            // Numbers are read with asDouble, so integer JSON such as
            // {"rendererClientHeight":800,"scrollTop":0,"scrollHeight":2400,"scrolling":false}
            // gives 800.0, 0.0 and 2400.0. Only a key that is absent triggers the exception.
            val rendererClientHeight = if (node.get("rendererClientHeight") == null) throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'rendererClientHeight'") else node.get("rendererClientHeight").asDouble()
            val scrollTop = if (node.get("scrollTop") == null) throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrollTop'") else node.get("scrollTop").asDouble()
            val scrollHeight = if (node.get("scrollHeight") == null) throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrollHeight'") else node.get("scrollHeight").asDouble()
            val scrolling = if (node.get("scrolling") == null) throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrolling'") else node.get("scrolling").asBoolean()

            return ReaderViewScrollStateData(rendererClientHeight, scrollTop, scrollHeight, scrolling)
        }
    }
}
