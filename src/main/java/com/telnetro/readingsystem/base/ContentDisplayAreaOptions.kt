package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ContentDisplayAreaOptions (
  val type: ContentDisplayAreaType
) {
    /**
     * Writes only the "type" field. The caller must already have opened a JSON object and must
     * close it afterwards.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        type.serialize(generator)
    }

  /**
* Display content inside an area with a specific aspect ratio. The content will fit inside the display content
* area and is centered while preserving the original aspect ratio, but without any distortion.
*
  */
  data class AspectRatio(
/**
* The target aspect ratio. A ratio with a value of 1.0 means, the content will be displayed in a square area.
*/  val aspectRatio: Double = 0.66666666666
  ) : ContentDisplayAreaOptions(ContentDisplayAreaType.ASPECT_RATIO) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // This must run first so that "type" is written before the subclass's own field.
            super.serialize(generator)
            generator.writeFieldName("aspectRatio")
            generator.writeNumber(aspectRatio)        }

  companion object {
    /**
     * A missing "aspectRatio" falls back to the constructor default. An explicit JSON null or a
     * non-numeric value becomes 0.0 through asDouble.
     */
    fun parse(node: ObjectNode) : AspectRatio {
      return AspectRatio(
aspectRatio = (node.get("aspectRatio")?.asDouble() ?: 0.66666666666)
      )
    }
  }
  }

  /**
* Calculate the optimal aspect ratio based on the size of the viewed content from the telnetro publication. The
* aspect ratio will transition in steps while changing between liquid and fixed layout, and when navigating between
* publication content with a different size.
*
  */
  data class CalculatedFromPublication(
/**
* The aspect ratio used when the Reading System is unable to determine the publication content size.
*/  val fallbackAspectRatio: Double = 0.66666666666
  ) : ContentDisplayAreaOptions(ContentDisplayAreaType.CALCULATED_FROM_PUBLICATION_CONTENT) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("fallbackAspectRatio")
            generator.writeNumber(fallbackAspectRatio)        }

  companion object {
    /**
     * Follows the same rule as AspectRatio.parse: an absent field uses the default, and a null or
     * non-numeric value gives 0.0.
     */
    fun parse(node: ObjectNode) : CalculatedFromPublication {
      return CalculatedFromPublication(
fallbackAspectRatio = (node.get("fallbackAspectRatio")?.asDouble() ?: 0.66666666666)
      )
    }
  }
  }

  /**
* Fill up the available display content area without preserving any aspect ratio.
*
  */
  data object Fill : ContentDisplayAreaOptions(ContentDisplayAreaType.FILL) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
          }

  /**
   * Fill has no fields, so the node is ignored and the single instance is returned.
   */
  fun parse(node: ObjectNode) : Fill {
      return this
  }
  }
}
