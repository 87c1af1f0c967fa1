/*
 * Converts timeline units to and from JSON strings: serialize writes each constant's value, and
 * parse maps a node's text back through a lookup table built lazily on first use.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class ContentPositionTimelineUnit (val value: kotlin.String) {
    CHARACTERS("CHARACTERS"),
    DOCUMENTS("DOCUMENTS"),
    PAGES("PAGES"),
    WORDS("WORDS");

    @Throws(IOException::class)
    fun serialize(generator : JsonGenerator) {
        generator.writeString(value)
    }

  companion object {
    private val valueMapper: Map<kotlin.String, ContentPositionTimelineUnit> by lazy {
        val map = HashMap<kotlin.String, ContentPositionTimelineUnit>()

        values().forEach {
            map[it.value] = it
        }

        map
    }

    @Throws(IOException::class)
    fun parse(node : JsonNode): ContentPositionTimelineUnit {
        // Matching is exact and case-sensitive, so "pages" is rejected with IOException, whose
        // message quotes the node as given.
        return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentPositionTimelineUnit: '${node}'")
    }
  }
}
