package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Enum of the anchoring points of a content block for a content location.
 */
enum class ContentBlockTargetAnchorPoint(val value: Int) {
  /**
   * Describes that the associated content location is before the node boundaries.
   */
  BEFORE_CONTENT_LOCATION(-1),

  /**
   * Describes that the associated content location is within the node boundaries.
   */
  INTERSECTS_CONTENT_LOCATION(0),

  /**
   * Describes that the associated content location is after the node boundaries.
   */
  AFTER_CONTENT_LOCATION(1);

  fun serialize(generator: JsonGenerator) {
    // Written as the number -1, 0 or 1, not as the constant's name.
    generator.writeNumber(value)
  }

  companion object {
    private val valueMapper by lazy { values().associateBy { it.value } }

    fun parse(node: JsonNode): ContentBlockTargetAnchorPoint {
      // asInt() reads a node that is not numeric as 0, so it parses as INTERSECTS_CONTENT_LOCATION
      // instead of throwing.
      return valueMapper[node.asInt()]
        ?: throw IOException("JsonParser: Unexpected enum value for ContentBlockTargetAnchorPoint: '$node'")
    }
  }
}
