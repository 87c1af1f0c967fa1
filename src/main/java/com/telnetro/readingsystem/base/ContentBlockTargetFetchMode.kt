package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Enum class representing the fetch mode for a content block target element.
 */
enum class ContentBlockTargetFetchMode(val value: String) {
  /**
   * Indicates that the fetch mode involves intersecting, or if not intersecting,
   * the nearest preceding sibling element.
   */
  INTERSECTING_OR_NEAREST_BEFORE("INTERSECTING_OR_NEAREST_BEFORE"),

  /**
   * Indicates that the fetch mode involves only intersecting elements.
   */
  INTERSECTING("INTERSECTING"),

  /**
   * Indicates that the fetch mode involves intersecting, or if not intersecting,
   * the nearest subsequent sibling element.
   */
  INTERSECTING_OR_NEAREST_AFTER("INTERSECTING_OR_NEAREST_AFTER");

  /**
   * Written as the same string that parse() accepts, so the value round-trips.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    private val valueMapper by lazy { values().associateBy { it.value } }

    /**
     * The match is exact on the text, so an unknown or differently cased string throws
     * IOException.
     */
    fun parse(node: JsonNode): ContentBlockTargetFetchMode {
      return valueMapper[node.asText()]
        ?: throw IOException("JsonParser: Unexpected enum value for ContentBlockTargetFetchMode: '$node'")
    }
  }
}
