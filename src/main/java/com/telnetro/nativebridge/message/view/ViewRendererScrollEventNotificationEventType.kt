/*
 * Maps the two renderer scroll event names between their JSON string form and the enum constants.
 * parse looks up a node's text in a lazily built table, and serialize writes the constant's string
 * back.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class ViewRendererScrollEventNotificationEventType(val value: String) {

    RENDERER_SCROLL_CANCELED("rendererScrollCanceled"),
    RENDERER_SCROLL_STARTED("rendererScrollStarted");

    companion object {
        private val valueMapper by lazy {
            val map: HashMap<String, ViewRendererScrollEventNotificationEventType> = hashMapOf()
            ViewRendererScrollEventNotificationEventType.values().forEach { type -> map[type.value] = type }

            map
        }

        fun parse(node: JsonNode): ViewRendererScrollEventNotificationEventType {
            // The lookup is exact and case-sensitive on asText(), so an unlisted string, or a
            // non-text node whose text matches no value, throws IOException.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ViewRendererScrollEventNotificationEventType: '$node'")
        }
    }

    fun serialize(generator: JsonGenerator) {
        return generator.writeString(value)
    }

}
