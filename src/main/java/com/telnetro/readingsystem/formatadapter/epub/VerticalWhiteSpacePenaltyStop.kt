package com.telnetro.readingsystem.formatadapter.epub

/** @suppress */
data class VerticalWhiteSpacePenaltyStop(
  /** The penalty to use when the position of the break lies on this stop. */
  val penalty: Int,
  /**
   * The normalized position in the white-space interval to define this stop.
   * If the X and Y coordinates of a white-space interval is defined as 0 and 1, the position 0.5 would be a **whiteSpaceRatio** of 0.5.
   */
  val whitespaceRatio: Double
) {
  /**
   * Both fields are always written; the caller opens and closes the surrounding object.
   */
  fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
    generator.writeFieldName("penalty")
    generator.writeNumber(penalty)

    generator.writeFieldName("whitespaceRatio")
    generator.writeNumber(whitespaceRatio)
  }

  companion object {
    fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): VerticalWhiteSpacePenaltyStop {
      val penaltyProperty = node.get("penalty") ?: throw java.io.IOException("JsonParser: Property missing when parsing VerticalWhiteSpacePenaltyStop: 'penalty'")
      val penalty = penaltyProperty.asInt()

      val whitespaceRatioProperty = node.get("whitespaceRatio") ?: throw java.io.IOException("JsonParser: Property missing when parsing VerticalWhiteSpacePenaltyStop: 'whitespaceRatio'")
      // Both keys are required, but their types are not checked: a value Jackson cannot read as a
      // number parses as 0 or 0.0.
      val whitespaceRatio = whitespaceRatioProperty.asDouble()

      return VerticalWhiteSpacePenaltyStop(
        penalty = penalty,
        whitespaceRatio = whitespaceRatio
      )
    }
  }
}
