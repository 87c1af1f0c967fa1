/*
 * Groups the optional penalty settings for unforced breaks and maps them to and from JSON through
 * Jackson. Each of the three rule fields is written as a nested object, and this class opens and
 * closes its braces. textFragmentationPenalty is a plain number. Null fields are left out on
 * output, and absent keys become null on input. Like the nested rules, serialize writes only
 * fields, so the caller supplies the outer braces.
 */
package com.telnetro.readingsystem.formatadapter.epub

/** @suppress */
data class UnforcedTextBreakOptions(
  /** Options for lone widow not fragmented penalization rule. */
  val loneWidowNotFragmented: UnforcedTextBreakOptionsRule? = null,
  /** Options for orphan penalization rule. */
  val orphans: UnforcedTextBreakOptionsRule? = null,
  /** Option for penalizing fragmented text inside a text element. */
  val textFragmentationPenalty: Int? = null,
  /** Options for widow penalization rule. */
  val widows: UnforcedTextBreakOptionsRule? = null
) {
  fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
    if (loneWidowNotFragmented != null) {
      generator.writeFieldName("loneWidowNotFragmented")
      // The rule's serialize writes fields only, so the object braces are opened here and closed
      // right after.
      generator.writeStartObject()
      loneWidowNotFragmented.serialize(generator)
      generator.writeEndObject()
    }

    if (orphans != null) {
      generator.writeFieldName("orphans")
      generator.writeStartObject()
      orphans.serialize(generator)
      generator.writeEndObject()
    }

    // Zero is still written; only null is skipped.
    if (textFragmentationPenalty != null) {
      generator.writeFieldName("textFragmentationPenalty")
      generator.writeNumber(textFragmentationPenalty)
    }

    if (widows != null) {
      generator.writeFieldName("widows")
      generator.writeStartObject()
      widows.serialize(generator)
      generator.writeEndObject()
    }
  }

  companion object {
    fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): UnforcedTextBreakOptions {
      val loneWidowNotFragmentedProperty = node.get("loneWidowNotFragmented")
      val loneWidowNotFragmented = if (loneWidowNotFragmentedProperty == null) {
        null
      } else {
        // A present key whose value is not an object, such as a number or an explicit JSON null,
        // fails here and is not passed to the rule parser.
        if (loneWidowNotFragmentedProperty !is com.fasterxml.jackson.databind.node.ObjectNode) throw java.io.IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: $loneWidowNotFragmentedProperty")
        UnforcedTextBreakOptionsRule.parse(node = loneWidowNotFragmentedProperty)
      }

      val orphansProperty = node.get("orphans")
      val orphans = if (orphansProperty == null) {
        null
      } else {
        if (orphansProperty !is com.fasterxml.jackson.databind.node.ObjectNode) throw java.io.IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: $orphansProperty")
        UnforcedTextBreakOptionsRule.parse(node = orphansProperty)
      }

      // Jackson's asInt yields 0 for values it cannot convert, so a non-numeric value does not
      // fail the parse.
      val textFragmentationPenalty = node.get("textFragmentationPenalty")?.asInt()

      val widowsProperty = node.get("widows")
      val widows = if (widowsProperty == null) {
        null
      } else {
        if (widowsProperty !is com.fasterxml.jackson.databind.node.ObjectNode) throw java.io.IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: $widowsProperty")
        UnforcedTextBreakOptionsRule.parse(node = widowsProperty)
      }

      return UnforcedTextBreakOptions(
        loneWidowNotFragmented = loneWidowNotFragmented,
        orphans = orphans,
        textFragmentationPenalty = textFragmentationPenalty,
        widows = widows
      )
    }
  }
}
