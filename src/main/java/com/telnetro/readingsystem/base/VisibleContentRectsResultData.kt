/*
 * Converts a VisibleContentRectsResultData to and from Jackson JSON. serialize writes the three
 * fields into an object the caller has already opened, and parse rebuilds the class from an
 * ObjectNode. Each nested value is handed to its own serialize or parse (Rect, SimpleLocatorData,
 * VisibleContentRectData), and this code wraps it in start and end object calls. A missing key or
 * a value of the wrong shape makes parsing fail with an IOException.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Rect
import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Data resulting from a successful call to the [VisiblePage.fetchRectsForVisibleContent] method.
 */
public data class VisibleContentRectsResultData(
  /**
   * The smallest rectangle that fully contains all rects.
   */
  public val boundingClientRect: Rect?,
  /**
   * The locator the rects were fetched for.
   */
  public val locator: SimpleLocatorData,
  /**
   * The rects determined by the method call.
   */
  public val rects: List<VisibleContentRectData>,
) {
  /**
   * Writes only field name and value pairs, so the caller must call writeStartObject before and
   * writeEndObject after. The nested values below are wrapped the same way.
   */
  public fun serialize(generator: JsonGenerator) {
    if (this.boundingClientRect != null) {
      generator.writeFieldName("boundingClientRect")
      generator.writeStartObject()
      this.boundingClientRect.serialize(generator)
      generator.writeEndObject()
    } else {
      // A null rect is written as an explicit JSON null, not left out, because parse requires the
      // key to be present.
      generator.writeNullField("boundingClientRect")
    }

    generator.writeFieldName("locator")
    generator.writeStartObject()
    this.locator.serialize(generator)
    generator.writeEndObject()

    // An empty list is written as "rects": [], which parse reads back as an empty list.
    generator.writeFieldName("rects")
    generator.writeStartArray()
    val rects: List<VisibleContentRectData> = this.rects
    for (item: VisibleContentRectData in rects) {
      generator.writeStartObject()
      item.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
  }

  public companion object {
    public fun parse(node: ObjectNode): VisibleContentRectsResultData {
      // The key is required but its value may be null. For example, {"boundingClientRect": null,
      // ...} yields null, while leaving the key out throws.
      var boundingClientRectReference: Rect? = run {
        val boundingClientRectNode: JsonNode = node.get("boundingClientRect")
            ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: '${"boundingClientRect"}'")
        boundingClientRectNode.let {
          run {
            // The null check comes before the object check, so a JSON null never reaches
            // Rect.parse.
            if (it.isNull) {
              return@run null
            } else if (it is ObjectNode) {
              return@run Rect.parse(it)
            } else throw IOException("JsonParser: Expected an object when parsing Rect. Actual: ${it}")
          }
        }
      }

      var locatorReference: SimpleLocatorData = run {
        val locatorNode: JsonNode = node.get("locator")
            ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: '${"locator"}'")
        locatorNode.let {
          if (it is ObjectNode) {
            SimpleLocatorData.parse(it)
          } else throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${it}")
        }
      }

      var rectsReference: List<VisibleContentRectData> = run {
        val rectsNode: JsonNode = node.get("rects")
            ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: '${"rects"}'")
        rectsNode.let { rectsNode ->
          val items = mutableListOf<VisibleContentRectData>()
          // Iterating a JsonNode walks array elements; for a non-container node such as a number
          // or null, Jackson's iterator yields nothing, so the result is an empty list.
          for (item in rectsNode) {
            items.add(run {
              // Every element must be an object. The first element that is not one aborts the
              // whole parse with an IOException.
              if (item is ObjectNode) {
                VisibleContentRectData.parse(item)
              } else throw IOException("JsonParser: Expected an object when parsing VisibleContentRectData. Actual: ${item}")
            })
          }
          items
        }
      }

      return VisibleContentRectsResultData(
          boundingClientRect = boundingClientRectReference,
          locator = locatorReference,
          rects = rectsReference)
    }
  }
}
