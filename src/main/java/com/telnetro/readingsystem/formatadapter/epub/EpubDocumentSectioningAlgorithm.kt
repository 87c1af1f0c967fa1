/*
 * Describes how a document is split into sections, as a sealed hierarchy whose only variant here
 * is Selector, and converts it to and from JSON with Jackson. serialize writes field name and
 * value pairs into an object the caller has already opened: the base class writes the type
 * discriminator first, then Selector appends its own fields. Selector.parse builds the variant
 * from an ObjectNode and does not read the type field. It falls back to the constructor defaults
 * for any missing key and passes each selector entry to EpubDocumentSectioningSelector.parse.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Configuration for how to make EPUB sectioning algorithm behave
 */
sealed class EpubDocumentSectioningAlgorithm(
    val type: EpubDocumentSectioningAlgorithmType,
) {
    /**
     * Writes fields only, with no object start or end, so callers must wrap it in writeStartObject
     * and writeEndObject.
     */
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        type.serialize(generator)
    }

    data class Selector(
        /**
         * Tells which elements to disable document section creation inside on.
         */
        val disableSectioningInsideSelector: String = "aside, blockquote, details, dialog, dl, figure, form, math, menu, nav, ol, pre, svg, table, ul",
        /**
         * Tells the minimum number of characters a document should contain in order to be sectioned into multiple document sections.
         */
        val minimumCharactersPerSection: Int = 10_000,
        /**
         * Defines where in the document sections should start or be allowed to break, defined by option type.
         */
        val selectors: List<EpubDocumentSectioningSelector>? = null,
    ) : EpubDocumentSectioningAlgorithm(EpubDocumentSectioningAlgorithmType.SELECTOR) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("disableSectioningInsideSelector")
            generator.writeString(disableSectioningInsideSelector)

            generator.writeFieldName("minimumCharactersPerSection")
            generator.writeNumber(minimumCharactersPerSection)

            // A null list is left out instead of being written as JSON null, and parse reads an
            // absent key as null, so null survives a round trip.
            if (selectors != null) {
                generator.writeFieldName("selectors")
                generator.writeStartArray()
                for (data in selectors) {
                    // Each selector's serialize writes fields only, so the object brackets are
                    // added here.
                    generator.writeStartObject()
                    data.serialize(generator)
                    generator.writeEndObject()
                }
                generator.writeEndArray()
            }
        }

        companion object {
            fun parse(node: ObjectNode): Selector {
                return Selector(
                    disableSectioningInsideSelector =
                        node.get("disableSectioningInsideSelector")?.asText() ?: "aside, blockquote, details, dialog, dl, figure, form, math, menu, nav, ol, pre, svg, table, ul",
                    minimumCharactersPerSection =
                        node.get("minimumCharactersPerSection")?.asInt() ?: 10000,
                    selectors =
                        node.get("selectors")?.map {
                            // A non-object array entry, such as a bare string, stops parsing with
                            // an IOException instead of being skipped.
                            if (it !is ObjectNode) {
                                throw IOException(
                                    "JsonParser: Expected an object when parsing EpubDocumentSectioningSelector. Actual: " + it
                                )
                            }

                            EpubDocumentSectioningSelector.parse(it)
                        },
                )
            }
        }
    }
}
