/*
 * Converts mark types to and from JSON strings: serialize writes the value, and parse looks the
 * text up in a lazily built table.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Content block mark type.
 */
enum class ContentBlockMarkType(val value: String) {
  ANCHOR("ANCHOR"),
  EMPHASIS("EMPHASIS"),
  STRONG("STRONG");

  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    private val valueMapper by lazy { values().associateBy { it.value } }

    fun parse(node: JsonNode): ContentBlockMarkType {
      // Any text not in the table throws IOException, including differently cased names.
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentBlockMarkType: '$node'")
    }
  }
}
