/*
 * Represents the outcome of a position lookup as either an integer success or a typed error, read
 * from and written to JSON fields. serialize writes the "type" discriminator ("success" or
 * "error") first and then the subclass fields. parse reads only the subclass fields, so choosing
 * Success or Error from "type" is left to the caller. Being data classes, two results with equal
 * fields compare equal.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

sealed class ContentPositionTimelinePositionResult(
    val type: String,
) {

    data class Success(
        val result: Int
    ) : ContentPositionTimelinePositionResult(
        type = "success",
    ) {

        companion object {

            fun parse(node: ObjectNode): Success {
                // Only an absent key throws. A null or non-numeric value becomes 0 through asInt,
                // which a caller cannot tell apart from a real 0.
                val result = node["result"]
                    ?.asInt()
                    ?: throw java.io.IOException("JsonParser: Property missing when parsing Success: 'result'")
                return Success(
                    result = result,
                )
            }

        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeNumber(result)
        }

    }

    data class Error(
        val errorType: String,
        val errorMessage: String,
    ) : ContentPositionTimelinePositionResult(
        type = "error",
    ) {

        companion object {

            fun parse(node: ObjectNode): Error {
                // asText renders a non-text node as text instead of failing (a number 5 becomes
                // "5"), so only absent keys throw here.
                val errorType = node["errorType"]
                    ?.asText()
                    ?: throw java.io.IOException("JsonParser: Property missing when parsing Error: 'errorType'")
                val errorMessage = node["errorMessage"]
                    ?.asText()
                    ?: throw java.io.IOException("JsonParser: Property missing when parsing Error: 'errorMessage'")
                return Error(
                    errorType = errorType,
                    errorMessage = errorMessage,
                )
            }

        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("errorType")
            generator.writeString(errorType)

            generator.writeFieldName("errorMessage")
            generator.writeString(errorMessage)
        }
    }

    /**
     * Writes fields only, with no braces. Subclasses call this first so "type" leads, and the
     * caller must already have opened the enclosing object.
     */
    open fun serialize(
        generator: JsonGenerator,
    ) {

        generator.writeFieldName("type")
        generator.writeString(type)

    }
}
