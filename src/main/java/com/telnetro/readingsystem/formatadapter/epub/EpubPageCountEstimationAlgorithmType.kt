package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * An enumeration of the estimation algorithms that can be configured when determining the page count of an EPUB
 * publication.
 */
enum class EpubPageCountEstimationAlgorithmType(val value: String) {
  /**
   * Estimate the page count based on the total file size and calculate the expected page count by using bytes per page.
   */
  FILE_SIZE("FILE_SIZE"),

  /**
   * Estimate the page count based on the total number of characters in the reading order and divide by the sum of
   * characters per page.
   */
  CHARACTERS("CHARACTERS");

  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    fun parse(node: JsonNode): EpubPageCountEstimationAlgorithmType {
      // asText lets a non-string node be matched by its text form; a mismatch, including an empty
      // string, throws.
      val searchValue = node.asText()
      return valueMapper[searchValue] ?: throw IOException("JsonParser: Unexpected enum value for EpubPageCountEstimationAlgorithmType: '$node'")
    }

    /**
     * Keyed by each constant's value string rather than its name, and built once on first parse.
     */
    private val valueMapper: Map<String, EpubPageCountEstimationAlgorithmType> by lazy {
      val mapper = HashMap<String, EpubPageCountEstimationAlgorithmType>()
      values().forEach { entry -> mapper[entry.value] = entry }

      mapper
    }
  }
}
