/*
 * Carries one console log entry across the native bridge under the "IConsoleNotification" message
 * name. serialize writes the base fields, then logType, message and the optional stack and url.
 * parse rebuilds the object from the same keys.
 */
package com.telnetro.nativebridge.message.console

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class ConsoleNotification(
    val logType: ConsoleNotificationLogType,
    val message: String,
    val stack: String? = null,
    val url: String? = null
) : NativeBridgeMessage("IConsoleNotification") {
    override fun serialize(
        generator: JsonGenerator
    ) {
        // Base fields are written before this message's own fields.
        super.serialize(generator)
        generator.writeFieldName("logType")
        logType.serialize(generator)
        generator.writeFieldName("message")
        generator.writeString(message)
        // Null optional fields are left out entirely rather than written as JSON null. On parse,
        // an absent key becomes null again.
        if (stack != null) {
            generator.writeFieldName("stack")
            generator.writeString(stack)
        }
        if (url != null) {
            generator.writeFieldName("url")
            generator.writeString(url)
        }
    }

    companion object {
        fun parse(
            node: ObjectNode
        ): ConsoleNotification {
            val logTypeNode = node["logType"] ?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'logType'")
            val logType = ConsoleNotificationLogType.parse(logTypeNode)
            val messageNode = node["message"] ?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'message'")
            // A non-text value is turned into its text form; for example, the number 5 becomes
            // "5".
            val message = messageNode.asText()
            val stackNode = node["stack"]
            // An explicit JSON null gives the string "null" here, not Kotlin null.
            val stack = stackNode?.asText()
            val urlNode = node["url"]
            val url = urlNode?.asText()
            return ConsoleNotification(
                logType,
                message!!,
                stack,
                url
            )
        }
    }
}
