/*
 * Two break positions, each written to JSON as its value string and read back by an exact,
 * case-sensitive lookup.
 */
package com.telnetro.readingsystem.formatadapter.epub

enum class SectionBreakPosition(val value: String) {
  BEFORE("BEFORE"),
  AFTER("AFTER");

  fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
    generator.writeString(this.value)
  }

  companion object {
    private val valueMapper by lazy { SectionBreakPosition.entries.associateBy { it.value } }

    fun parse(node: com.fasterxml.jackson.databind.JsonNode): SectionBreakPosition {
      // Any other text, such as "before", fails with an IOException.
      return valueMapper[node.asText()] ?: throw java.io.IOException("JsonParser: Unexpected enum value for SectionBreakPosition: '$node'")
    }
  }
}
