/*
 * Names the three kinds of content block and converts each to and from a JSON string with Jackson:
 * serialize writes the constant's value, and parse looks the node's text up in a value-to-constant
 * map that is built once, on first use.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class ContentBlockClass(val value: String) {
    CONTAINER("CONTAINER"),
    MEDIA("MEDIA"),
    TEXT("TEXT");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        private val valueMapper: Map<String, ContentBlockClass> by lazy {
            HashMap<String, ContentBlockClass>().also { map ->
                values().forEach { cbc ->
                    map[cbc.value] = cbc
                }
            }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ContentBlockClass {
            // Text that matches no value throws IOException, so parse never returns null.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for ContentBlockClass: '$node'")
        }
    }
}
