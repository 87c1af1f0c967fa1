/*
 * Lists the console log levels and maps each one to and from its lowercase wire string.
 * ConsoleNotification uses this for its logType field.
 */
package com.telnetro.nativebridge.message.console

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ConsoleNotificationLogType(val value: kotlin.String) {
    /**
     * Matching uses the lowercase value, not the constant name, so "debug" parses to DEBUG while
     * "DEBUG" throws.
     */
    DEBUG("debug"),
    ERROR("error"),
    INFO("info"),
    LOG("log"),
    ONERROR("onerror"),
    WARN("warn");

    companion object {
        /**
         * The map is built once, on first parse, from the values above.
         */
        private val valueMapper: HashMap<kotlin.String, ConsoleNotificationLogType> by kotlin.lazy {
            HashMap<kotlin.String, ConsoleNotificationLogType>().also {
                for (instance in ConsoleNotificationLogType.values()) {
                    it[instance.value] = instance
                }
            }
        }

        fun parse(
            node: JsonNode
        ): ConsoleNotificationLogType {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ConsoleNotificationLogType: '$node'")
        }
    }

    fun serialize(
        generator: JsonGenerator
    ) {
        // The lowercase wire value is written, not the enum name.
        generator.writeString(value)
    }
}
