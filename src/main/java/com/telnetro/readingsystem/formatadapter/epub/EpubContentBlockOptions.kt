package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options that round-trip through JSON. `serialize` writes fields in the same order that `parse`
 * reads them, and each field that is missing or null in the JSON parses to the constructor
 * default.
 */
data class EpubContentBlockOptions(
    /**
     * A list of data attribute names that will create a content block when present on an HTML element.
     */
    val attributeNamesThatCreateContentBlocks: List<String>? = null,

    /** When set to `true`, the system will not use the default configuration when deciding if an HTML element has an attribute name that creates a content block. */
    val disableDefaultAttributeFiltering: Boolean = false,

    /** When set to `true`, the system will create content blocks for MathML elements found in the content document. */
    val includeMathMlContentBlocks: Boolean = false,

    /** When set to `true`, the system will create content block for `pre` elements found in the content document. */
    val includePreContentBlocks: Boolean = false,
) {
    /**
     * Writes only field entries, so the caller must open and close the enclosing JSON object
     * around this call.
     */
    fun serialize(generator: JsonGenerator) {
        if (attributeNamesThatCreateContentBlocks != null) {
            generator.writeFieldName("attributeNamesThatCreateContentBlocks")
            generator.writeStartArray()
            attributeNamesThatCreateContentBlocks.forEach {
                generator.writeString(it)
            }
            generator.writeEndArray()
        } else {
            // A null list is written as an explicit JSON null rather than omitted. `parse` maps
            // both missing and null to null. An empty list is written as [] and parses back as an
            // empty list, so it stays distinct from null.
            generator.writeNullField("attributeNamesThatCreateContentBlocks")
        }
        generator.writeFieldName("disableDefaultAttributeFiltering")
        generator.writeBoolean(disableDefaultAttributeFiltering)
        generator.writeFieldName("includeMathMlContentBlocks")
        generator.writeBoolean(includeMathMlContentBlocks)
        generator.writeFieldName("includePreContentBlocks")
        generator.writeBoolean(includePreContentBlocks)
    }

    companion object {
        fun parse(node: ObjectNode): EpubContentBlockOptions {
            val attributeNamesThatCreateContentBlocksNode: JsonNode? = node.get("attributeNamesThatCreateContentBlocks")
            // Each element is read with `asText`, so a numeric element such as 5 becomes the
            // string "5" instead of failing.
            val attributeNamesThatCreateContentBlocks: List<String>? =
                if (attributeNamesThatCreateContentBlocksNode == null || attributeNamesThatCreateContentBlocksNode.isNull) { null } else { attributeNamesThatCreateContentBlocksNode.map { it.asText() } }

            val disableDefaultAttributeFilteringNode: JsonNode? = node.get("disableDefaultAttributeFiltering")
            // `asBoolean` also converts non-boolean nodes. For example, the text "true" reads as
            // true, while other strings read as false.
            val disableDefaultAttributeFiltering: Boolean = if (disableDefaultAttributeFilteringNode == null || disableDefaultAttributeFilteringNode.isNull) { false } else { disableDefaultAttributeFilteringNode.asBoolean() }

            val includeMathMlContentBlocksNode: JsonNode? = node.get("includeMathMlContentBlocks")
            val includeMathMlContentBlocks: Boolean = if (includeMathMlContentBlocksNode == null || includeMathMlContentBlocksNode.isNull) { false } else { includeMathMlContentBlocksNode.asBoolean() }

            val includePreContentBlocksNode: JsonNode? = node.get("includePreContentBlocks")
            val includePreContentBlocks: Boolean = if (includePreContentBlocksNode == null || includePreContentBlocksNode.isNull) { false } else { includePreContentBlocksNode.asBoolean() }

            return EpubContentBlockOptions(
                attributeNamesThatCreateContentBlocks = attributeNamesThatCreateContentBlocks,
                disableDefaultAttributeFiltering = disableDefaultAttributeFiltering,
                includeMathMlContentBlocks = includeMathMlContentBlocks,
                includePreContentBlocks = includePreContentBlocks,
            )
        }
    }
}
