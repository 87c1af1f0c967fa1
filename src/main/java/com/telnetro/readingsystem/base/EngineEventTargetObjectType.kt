/*
 * Names the kind of target object, written to JSON as its string value and read back by exact
 * lookup in a map built lazily on the first parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EngineEventTargetObjectType (val value: String) {
    ENGINE_EVENT_TARGET("ENGINE_EVENT_TARGET"),
    SYNC_MEDIA_SEGMENT_TARGET("SYNC_MEDIA_SEGMENT_TARGET");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        private val valueMapper: HashMap<String, EngineEventTargetObjectType> by lazy {
            val mapper = HashMap<String, EngineEventTargetObjectType>()
            for (type in EngineEventTargetObjectType.values()) {
                mapper[type.value] = type
            }
            mapper
        }

        @Throws(IOException::class)
        fun parse(source: JsonNode): EngineEventTargetObjectType {
            // Lookup is case-sensitive: "SYNC_MEDIA_SEGMENT_TARGET" matches, while a lowercase
            // variant or any other text throws IOException.
            val sourceKey: String = source.asText()
            return valueMapper[sourceKey] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetObjectType: '$source'")
        }
    }
}
