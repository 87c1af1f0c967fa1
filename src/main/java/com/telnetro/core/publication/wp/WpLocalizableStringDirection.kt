/*
 * Maps the direction codes "ltr" and "rtl" to enum constants and back, writing the code as a JSON
 * string and looking it up again on parse.
 */
package com.telnetro.core.publication.wp

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class WpLocalizableStringDirection(val value: String) {
    LTR("ltr"), RTL("rtl");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Built on first use from values() and keyed by each constant's code; lookup is
         * case-sensitive, so "LTR" matches nothing.
         */
        private val valueMapper: HashMap<String, WpLocalizableStringDirection> by lazy {
            hashMapOf<String, WpLocalizableStringDirection>().apply {
                for (enumValue in WpLocalizableStringDirection.values()) {
                    set(enumValue.value, enumValue)
                }
            }
        }
        @Throws(IOException::class)
        fun parse(node: JsonNode): WpLocalizableStringDirection {
            // Unmatched text throws, and the message embeds the offending node.
            return WpLocalizableStringDirection.valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for WpLocalizableStringDirection: '$node'")
        }
    }
}
