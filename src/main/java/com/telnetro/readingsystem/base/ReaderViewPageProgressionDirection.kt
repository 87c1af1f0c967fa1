/*
 * Maps the two page progression directions to and from their JSON string form. serialize writes
 * the entry's value as a bare string, and parse resolves a node's text back to an entry through a
 * lookup table that is built lazily.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderViewPageProgressionDirection(val value: String) {
    LTR("LTR"),
    RTL("RTL"),;

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: JsonNode): ReaderViewPageProgressionDirection {
            // The lookup is exact, so a lowercase "ltr" is rejected with an IOException that
            // quotes the whole node.
            val mapped = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewPageProgressionDirection: '$node'")
            return mapped
        }

        // Maps each serialized value to its enum entry.
        private val valueMapper: HashMap<String, ReaderViewPageProgressionDirection> by lazy {
            val map = HashMap<String, ReaderViewPageProgressionDirection>()
            for (direction in values()) {
                map[direction.value] = direction
            }
            map
        }
    }
}
