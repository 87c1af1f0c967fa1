/*
 * Reads and writes a CSS selector paired with a SectionBreakPosition. Unlike the options classes,
 * both fields are required here. parse throws an IOException when either field is absent and
 * supplies no defaults.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A CSS selector together with the position at which a section break is placed for matching elements.
 */
public data class EpubDocumentSectioningSelector(
    public val breakPosition: SectionBreakPosition,
    public val selector: String
) {
    internal companion object {
        fun parse(node: ObjectNode): EpubDocumentSectioningSelector {
            val breakPositionNode = node["breakPosition"]
                ?: throw IOException("JsonParser: Property missing when parsing EpubDocumentSectioningSelector: 'breakPosition'")
            // Turning the node into a value is left to SectionBreakPosition.parse.
            val breakPosition = breakPositionNode.let { SectionBreakPosition.parse(it) }
            
            val selectorNode = node["selector"]
                ?: throw IOException("JsonParser: Property missing when parsing EpubDocumentSectioningSelector: 'selector'")
            // An explicit JSON null passes the presence check and becomes the text "null" through
            // asText.
            val selector = selectorNode.asText()
            
            return EpubDocumentSectioningSelector(
                breakPosition = breakPosition,
                selector = selector,
            )
        }
    }
    
    /**
     * Uses the same field names that parse reads, so the output parses back. breakPosition writes
     * only its value, because the name is already written.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("breakPosition")
        breakPosition.serialize(generator)
        generator.writeFieldName("selector")
        generator.writeString(selector)
    }
}
