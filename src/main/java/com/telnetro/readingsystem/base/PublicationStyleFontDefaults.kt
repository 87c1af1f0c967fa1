package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Default font family fallbacks to include in the application of reading system styles.
 *
 */
data class PublicationStyleFontDefaults(
  /**
   * The name of a cursive font to use as a fallback for publications without a specified cursive font.
   *
   */
  val cursive: String? = null,
  /**
   * The name of a default fallback font to use when no other font can be found.
   *
   */
  val fallback: String,
  /**
   * The name of a fantasy font default to use as a fallback for publications without a specified fantasy font family.
   *
   */
  val fantasy: String? = null,
  /**
   * The name of a monospace font to use as a fallback for publications without a specified monospace font family.
   *
   */
  val monospace: String? = null,
  /**
   * The name of a sans serif font default to use as a fallback for publications without a specified sans serif font family.
   *
   */
  val sansSerif: String? = null,
  /**
   * The name of a serif font default to use as a fallback for publications without a specified serif font family.
   *
   */
  val serif: String? = null,
) {
  /**
   * Writes fields only, including every optional one. An unset font is written as explicit null,
   * which parse reads back as null, so the output round-trips.
   */
  fun serialize(generator: JsonGenerator) {
    if (this.cursive != null) {
      generator.writeFieldName("cursive")
      generator.writeString(this.cursive)
    } else {
      generator.writeNullField("cursive")
    }

    generator.writeFieldName("fallback")
    generator.writeString(this.fallback)
    if (this.fantasy != null) {
      generator.writeFieldName("fantasy")
      generator.writeString(this.fantasy)
    } else {
      generator.writeNullField("fantasy")
    }

    if (this.monospace != null) {
      generator.writeFieldName("monospace")
      generator.writeString(this.monospace)
    } else {
      generator.writeNullField("monospace")
    }

    if (this.sansSerif != null) {
      generator.writeFieldName("sansSerif")
      generator.writeString(this.sansSerif)
    } else {
      generator.writeNullField("sansSerif")
    }

    if (this.serif != null) {
      generator.writeFieldName("serif")
      generator.writeString(this.serif)
    } else {
      generator.writeNullField("serif")
    }
  }

  companion object {
    /**
     * Only fallback is required, and a missing fallback throws IOException. Every other font may
     * be absent or null.
     */
    fun parse(node: ObjectNode): PublicationStyleFontDefaults {
      var cursive = run {
        val propertyNode = node.get("cursive")
        // Absent and JSON null are treated alike here, unlike the event classes, where nullable
        // properties must still be present. Non-text values are converted by asText(); for
        // example, 12 becomes "12".
        if (propertyNode == null || propertyNode.isNull) { null } else propertyNode.asText() as? String
      }
      // A numeric value present here is converted to text in the same way as for the optional
      // fonts.
      var fallback = (node.get("fallback")?:throw IOException("JsonParser: Property missing when parsing PublicationStyleFontDefaults: 'fallback'")).asText() as String
      var fantasy = run {
        val propertyNode = node.get("fantasy")
        if (propertyNode == null || propertyNode.isNull) { null } else propertyNode.asText() as? String
      }
      var monospace = run {
        val propertyNode = node.get("monospace")
        if (propertyNode == null || propertyNode.isNull) { null } else propertyNode.asText() as? String
      }
      var sansSerif = run {
        val propertyNode = node.get("sansSerif")
        if (propertyNode == null || propertyNode.isNull) { null } else propertyNode.asText() as? String
      }
      var serif = run {
        val propertyNode = node.get("serif")
        if (propertyNode == null || propertyNode.isNull) { null } else propertyNode.asText() as? String
      }

      return PublicationStyleFontDefaults(cursive, fallback, fantasy, monospace, sansSerif, serif)
    }
  }
}
