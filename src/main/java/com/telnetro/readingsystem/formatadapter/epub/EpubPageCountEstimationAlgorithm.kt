package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Subtypes are told apart by the "type" field alone, which parse readers must inspect before
 * choosing the subtype's parse.
 */
sealed class EpubPageCountEstimationAlgorithm private constructor(
  type: EpubPageCountEstimationAlgorithmType
) {
  /**
   * Estimate the page count based on the total number of characters in the reading order and divide by the sum of
   * characters per page.
   *
   * @property options Configuration options for the algorithm.
   */
  data class Character(
    val options: EpubCharacterPageCountEstimationOptions = EpubCharacterPageCountEstimationOptions()
  ) : EpubPageCountEstimationAlgorithm(EpubPageCountEstimationAlgorithmType.CHARACTERS) {
    override fun serialize(generator: JsonGenerator) {
      // The base writes "type" first, so it always comes before "options" in the output.
      super.serialize(generator)

      generator.writeFieldName("options")
      // options.serialize writes only fields, so the surrounding object is opened and closed here.
      generator.writeStartObject()
      options.serialize(generator)
      generator.writeEndObject()
    }

    companion object {
      fun parse(node: ObjectNode): Character {
        val optionsNode = node.get("options")
        val options: EpubCharacterPageCountEstimationOptions
        // A missing "options" falls back to the defaults; any non-object value is rejected rather
        // than ignored.
        if (optionsNode == null) {
          options = EpubCharacterPageCountEstimationOptions()
        } else if (optionsNode is ObjectNode) {
          options = EpubCharacterPageCountEstimationOptions.parse(optionsNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing EpubCharacterPageCountEstimationOptions. Actual: $optionsNode")
        }

        return Character(
          options = options
        )
      }
    }
  }

  /**
   * Estimate the page count based on the total file size and calculate the expected page count by using bytes per page.
   */
  data object FileSize : EpubPageCountEstimationAlgorithm(EpubPageCountEstimationAlgorithmType.FILE_SIZE) {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
    }

    /**
     * The node is not read: FileSize has no fields beyond "type", and the same singleton is always
     * returned.
     */
    fun parse(node: ObjectNode): FileSize {
      return FileSize
    }
  }

  val type: EpubPageCountEstimationAlgorithmType

  /**
   * Writes fields only; the caller must already have opened the enclosing JSON object.
   */
  open fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("type")
    type.serialize(generator)
  }

  init {
    // The constructor parameter shadows the property, so "this" is needed to assign it.
    this.type = type
  }

}
