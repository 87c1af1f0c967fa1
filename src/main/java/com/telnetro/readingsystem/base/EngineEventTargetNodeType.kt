/*
 * Enumerates node kinds, each with the integer code written to JSON and matched by parse through a
 * lazily built map from code to constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EngineEventTargetNodeType (val value: Int) {
    UNKNOWN(0),
    XML_ELEMENT(1),
    SYNC_MEDIA_XML_ELEMENT(101);

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeNumber(this.value)
    }

    companion object {
        private val valueMapper: HashMap<Int, EngineEventTargetNodeType> by lazy {
            val mapper = HashMap<Int, EngineEventTargetNodeType>()
            for (type in EngineEventTargetNodeType.values()) {
                mapper[type.value] = type
            }
            mapper
        }

        @Throws(IOException::class)
        fun parse(source: JsonNode): EngineEventTargetNodeType {
            // asInt converts numeric text, so "101" gives SYNC_MEDIA_XML_ELEMENT, while text it
            // cannot convert becomes 0 and yields UNKNOWN instead of an error. An unlisted number
            // such as 2 throws.
            val sourceKey: Int = source.asInt()
            return valueMapper[sourceKey] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetNodeType: '$source'")
        }
    }
}
