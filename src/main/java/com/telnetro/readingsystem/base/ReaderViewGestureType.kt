/*
 * Converts the gestures the reader view can be performing to and from JSON strings. NONE means no
 * gesture, and parse accepts only the exact value of a constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * A gesture the reader view can be performing.
 */
enum class ReaderViewGestureType(val value: String) {
    NONE("NONE"),
    PAN_ZOOM("PAN_ZOOM"),
    SWIPE_NAVIGATION("SWIPE_NAVIGATION"),
    TEXT_SELECTION("TEXT_SELECTION");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Filled lazily from every constant on first lookup and keyed by value.
         */
        private val valueMapper: Map<String, ReaderViewGestureType> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ReaderViewGestureType {
            // Unknown or differently cased text throws an IOException rather than mapping to NONE.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewGestureType: '$node'")
        }
    }
}
