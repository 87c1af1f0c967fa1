/*
 * Fixed set of framework components a target can belong to, each serialized as its string value,
 * which here equals the constant's name.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EngineEventTargetFrameworkComponent (val value: String) {
    APP_WINDOW("APP_WINDOW"),
    READER_DOCUMENT("READER_DOCUMENT"),
    READER_VIEW("READER_VIEW"),
    READER_VIEW_ANNOTATION("READER_VIEW_ANNOTATION");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Built once on the first parse, mapping each value string to its constant for exact,
         * case-sensitive lookup.
         */
        private val valueMapper: HashMap<String, EngineEventTargetFrameworkComponent> by lazy {
            val mapper = HashMap<String, EngineEventTargetFrameworkComponent>()
            for (type in EngineEventTargetFrameworkComponent.values()) {
                mapper[type.value] = type
            }
            mapper
        }

        @Throws(IOException::class)
        fun parse(source: JsonNode): EngineEventTargetFrameworkComponent {
            // A non-text node is turned into text first, so the number 5 becomes "5", finds no
            // entry and throws IOException.
            val sourceKey: String = source.asText()
            return valueMapper[sourceKey] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetFrameworkComponent: '$source'")
        }
    }
}
