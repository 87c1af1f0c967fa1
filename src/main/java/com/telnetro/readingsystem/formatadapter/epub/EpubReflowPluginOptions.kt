/*
 * Groups three optional reflow plugin settings and converts them to and from a JSON object.
 * serialize always writes all three keys and uses JSON null for any that is unset. parse reads a
 * missing key and a null one alike as unset, so null fields round-trip to the same data. Nested
 * values go through each option type's own serialize and parse.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options of the plugins that decide where reflowed content breaks into pages.
 */
data class EpubReflowPluginOptions(
    val orphanTextPatterns: List<OrphanTextPatternOptionsRule>? = null,
    val unforcedTextBreak: UnforcedTextBreakOptions? = null,
    val verticalWhitespacePenalizer: VerticalWhitespacePenalizerOptions? = null
) {
    fun serialize(generator: JsonGenerator) {
        // Each element becomes one object in the array, so two rules give [{...},{...}], and an
        // empty list writes [] rather than null.
        if (orphanTextPatterns != null) {
            generator.writeFieldName("orphanTextPatterns")
            generator.writeStartArray()
            for (item in orphanTextPatterns) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        } else {
            // An explicit null keeps the key present; parse maps it back to null just as it does
            // an absent key.
            generator.writeNullField("orphanTextPatterns")
        }
        if (unforcedTextBreak != null) {
            generator.writeFieldName("unforcedTextBreak")
            generator.writeStartObject()
            unforcedTextBreak.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("unforcedTextBreak")
        }
        if (verticalWhitespacePenalizer != null) {
            generator.writeFieldName("verticalWhitespacePenalizer")
            generator.writeStartObject()
            verticalWhitespacePenalizer.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("verticalWhitespacePenalizer")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubReflowPluginOptions {
            // it.map iterates the node's child values. An array gives one rule per element, while
            // a scalar such as a string has no children and gives an empty list. Any element that
            // is not an object throws.
            val orphanTextPatterns = node.get("orphanTextPatterns")?.takeUnless { it.isNull }?.let { it.map { item -> OrphanTextPatternOptionsRule.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing OrphanTextPatternOptionsRule. Actual: $item")) } }
            val unforcedTextBreak = node.get("unforcedTextBreak")?.takeUnless { it.isNull }?.let { UnforcedTextBreakOptions.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptions. Actual: $it")) }
            val verticalWhitespacePenalizer = node.get("verticalWhitespacePenalizer")?.takeUnless { it.isNull }?.let { VerticalWhitespacePenalizerOptions.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing VerticalWhitespacePenalizerOptions. Actual: $it")) }
            return EpubReflowPluginOptions(
                orphanTextPatterns = orphanTextPatterns,
                unforcedTextBreak = unforcedTextBreak,
                verticalWhitespacePenalizer = verticalWhitespacePenalizer
            )
        }
    }
}
