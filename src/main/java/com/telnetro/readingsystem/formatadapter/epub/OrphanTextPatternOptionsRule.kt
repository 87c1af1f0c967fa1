/*
 * Holds one text-pattern rule with optional flags and a penalty, and converts it to and from JSON
 * with Jackson. serialize writes only the fields, so the caller must open and close the enclosing
 * object. parse reads an already-parsed object node and rebuilds the rule.
 */
package com.telnetro.readingsystem.formatadapter.epub

data class OrphanTextPatternOptionsRule(
  val flags: String? = null,
  val pattern: String,
  val penalty: Int
) {
  fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
    // The field is left out when flags are null, so parse later reads it back as null.
    if (flags != null) {
      generator.writeFieldName("flags")
      generator.writeString(flags)
    }

    generator.writeFieldName("pattern")
    generator.writeString(pattern)

    generator.writeFieldName("penalty")
    generator.writeNumber(penalty)
  }

  companion object {
    fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): OrphanTextPatternOptionsRule {
      val flags = node.get("flags")?.asText()

      val patternProperty = node.get("pattern") ?: throw java.io.IOException("JsonParser: Property missing when parsing OrphanTextPatternOptionsRule: 'pattern'")
      val pattern = patternProperty.asText()

      val penaltyProperty = node.get("penalty") ?: throw java.io.IOException("JsonParser: Property missing when parsing OrphanTextPatternOptionsRule: 'penalty'")
      val penalty = penaltyProperty.asInt()

      return OrphanTextPatternOptionsRule(
        flags = flags,
        pattern = pattern,
        penalty = penalty
      )
    }
  }
}
