package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Specifies which type of rects are returned by [VisiblePage.fetchRectsForVisibleContent].
 */
enum class VisibleContentRectType(public val value: Int) {
  /**
   * For each line of text, a [VisibleContentRectData] that is close to what can be visually seen on
   * the page is returned.
   */
  LINE_BOX(1),

  /**
   * Whenever possible, rects of this type encapsulate all rects contained within the lines of text
   * of an element.
   */
  ELEMENT(2);

  /**
   * Writes only the number, not the constant name, so the wire form is 1 or 2 and parse must look
   * constants up by that number.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeNumber(value)
  }

  public companion object {
    /**
     * Built once on first use, keyed by each constant's value, so two constants sharing a value
     * would leave only the later one reachable.
     */
    private val valueMapper: HashMap<Int, VisibleContentRectType> by lazy {
      val valueMapper: HashMap<Int, VisibleContentRectType> = HashMap<Int,
          VisibleContentRectType>()
      for (feature: VisibleContentRectType in VisibleContentRectType.values()) {
        valueMapper[feature.value] = feature
      }
      valueMapper
    }

    public fun parse(node: JsonNode): VisibleContentRectType {
      // asInt() also converts numeric text such as "2"; input it cannot convert becomes 0, which
      // matches no key and throws below.
      val valueNumber: Int = node.asInt()
      return valueMapper[valueNumber] ?: throw IOException("JsonParser: Unexpected enum value for VisibleContentRectType: '${node}'")
    }
  }
}
