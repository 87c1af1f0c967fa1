/*
 * Holds a CSS normalization flag and four string lists of injection points, and converts them to
 * and from JSON with Jackson. serialize writes bare fields into an object the caller has already
 * opened, so the caller must write the start and end of the object around it. parse reads an
 * ObjectNode and falls back to the constructor defaults (true, empty lists) for any missing field,
 * so serializing and then parsing gives an equal instance.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options useful for advanced use cases to normalize or modify the assigned CSS of the EPUB content documents.
 */
data class EpubReaderPublicationCustomCssOptions(
  /**
   * Normalize CSS to make browser based CSS interpretation work similar across all supported reading systems.
   */
  val enableNormalizeCss: Boolean = true,
  val injectionPointEnd: List<String> = listOf(),
  val injectionPointEndUnprocessed: List<String> = listOf(),
  val injectionPointStart: List<String> = listOf(),
  val injectionPointStartUnprocessed: List<String> = listOf()
) {
  /**
   * Writes no enclosing braces of its own, and writes all five fields on every call.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("enableNormalizeCss")
    generator.writeBoolean(enableNormalizeCss)

    generator.writeFieldName("injectionPointEnd")
    // Each list is written as an array even when it is empty, so an empty list appears as [] and
    // not as a missing field.
    generator.writeStartArray()
    injectionPointEnd.forEach { v -> generator.writeString(v) }
    generator.writeEndArray()

    generator.writeFieldName("injectionPointEndUnprocessed")
    generator.writeStartArray()
    injectionPointEndUnprocessed.forEach { v -> generator.writeString(v) }
    generator.writeEndArray()

    generator.writeFieldName("injectionPointStart")
    generator.writeStartArray()
    injectionPointStart.forEach { v -> generator.writeString(v) }
    generator.writeEndArray()

    generator.writeFieldName("injectionPointStartUnprocessed")
    generator.writeStartArray()
    injectionPointStartUnprocessed.forEach { v -> generator.writeString(v) }
    generator.writeEndArray()
  }

  companion object {
    fun parse(node: ObjectNode): EpubReaderPublicationCustomCssOptions {
      val enableNormalizeCssNode = node.get("enableNormalizeCss")
      // A missing field gives true to match the constructor default; a present one goes through
      // asBoolean, which does not throw on a value that is not a boolean.
      val enableNormalizeCss = if (enableNormalizeCssNode == null) {
        true
      } else {
        enableNormalizeCssNode.asBoolean()
      }

      // A missing field makes get return null and gives an empty list. Otherwise each element is
      // turned to text, so a scalar node such as a string yields an empty list.
      val injectionPointEnd = node.get("injectionPointEnd")?.map(JsonNode::asText) ?: listOf()
      val injectionPointEndUnprocessed = node.get("injectionPointEndUnprocessed")?.map(JsonNode::asText) ?: listOf()
      val injectionPointStart = node.get("injectionPointStart")?.map(JsonNode::asText) ?: listOf()
      val injectionPointStartUnprocessed = node.get("injectionPointStartUnprocessed")?.map(JsonNode::asText) ?: listOf()
      return EpubReaderPublicationCustomCssOptions(
        enableNormalizeCss = enableNormalizeCss,
        injectionPointEnd = injectionPointEnd,
        injectionPointEndUnprocessed = injectionPointEndUnprocessed,
        injectionPointStart = injectionPointStart,
        injectionPointStartUnprocessed = injectionPointStartUnprocessed
      )
    }
  }
}
