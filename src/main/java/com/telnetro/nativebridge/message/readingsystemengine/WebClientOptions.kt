/*
 * Holds two boolean switches for a web client and converts them to and from JSON fields with
 * Jackson. serialize writes into an object that the caller opens and closes, and parse rebuilds
 * the pair from an object node.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class WebClientOptions(
    val enableNativeDataSourceRequests: Boolean,
    val useCustomProtocolsForRequestInterception: Boolean
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("enableNativeDataSourceRequests")
        generator.writeBoolean(enableNativeDataSourceRequests)
        generator.writeFieldName("useCustomProtocolsForRequestInterception")
        generator.writeBoolean(useCustomProtocolsForRequestInterception)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WebClientOptions {
            // Only absent keys throw. asBoolean turns a value that is not a boolean, such as the
            // number 0 or an explicit null, into false, while the text "true" reads as true.
            return WebClientOptions(
                enableNativeDataSourceRequests = node.get("enableNativeDataSourceRequests")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'enableNativeDataSourceRequests'"),
                useCustomProtocolsForRequestInterception = node.get("useCustomProtocolsForRequestInterception")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'useCustomProtocolsForRequestInterception'")
            )
        }
    }
}
