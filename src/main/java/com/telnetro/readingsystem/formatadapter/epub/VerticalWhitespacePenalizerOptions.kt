/*
 * Holds an ordered list of penalty stops and converts it to and from a JSON array of stop objects.
 * Order is kept in both directions. serialize writes only the stops field and leaves the outer
 * object to the caller.
 */
package com.telnetro.readingsystem.formatadapter.epub

/** @suppress */
data class VerticalWhitespacePenalizerOptions(
  /** Options for specifying a pattern over the normalized range of possible positions of the break inside the vertical whiteSpace interval. */
  val stops: List<VerticalWhiteSpacePenaltyStop> = emptyList()
) {
  fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
    // The field is written even when the list is empty, which produces "stops": [].
    generator.writeFieldName("stops")
    generator.writeStartArray()
    stops.forEach { value ->
      generator.writeStartObject()
      value.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
  }

  companion object {
    fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): VerticalWhitespacePenalizerOptions {
      val stopsProperty = node.get("stops")
      // A missing key yields an empty list rather than an error.
      val stops = if (stopsProperty == null) {
        emptyList()
      } else {
        stopsProperty.map { value ->
          if (value !is com.fasterxml.jackson.databind.node.ObjectNode) throw java.io.IOException("JsonParser: Expected an object when parsing VerticalWhiteSpacePenaltyStop. Actual: $value")
          VerticalWhiteSpacePenaltyStop.parse(node = value)
        }
      }

      return VerticalWhitespacePenalizerOptions(
        stops = stops
      )
    }
  }
}
