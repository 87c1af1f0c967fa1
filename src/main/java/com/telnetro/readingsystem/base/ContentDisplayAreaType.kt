/*
 * Converts display area kinds to and from JSON strings: serialize writes each constant's value,
 * and parse looks a node's text up in a map built lazily on first use.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class ContentDisplayAreaType (val value: kotlin.String) {
    ASPECT_RATIO("ASPECT_RATIO"),
    CALCULATED_FROM_PUBLICATION_CONTENT("CALCULATED_FROM_PUBLICATION_CONTENT"),
    FILL("FILL");

    @Throws(IOException::class)
    fun serialize(generator : JsonGenerator) {
        generator.writeString(value)
    }

  companion object {
    private val valueMapper: Map<kotlin.String, ContentDisplayAreaType> by lazy {
        val map = HashMap<kotlin.String, ContentDisplayAreaType>()

        values().forEach {
            map[it.value] = it
        }

        map
    }

    @Throws(IOException::class)
    fun parse(node : JsonNode): ContentDisplayAreaType {
        // Lookup is exact, so text such as "fill" finds no entry and raises IOException instead of
        // returning null.
        return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentDisplayAreaType: '${node}'")
    }
  }
}
