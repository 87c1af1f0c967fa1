/*
 * Reads and writes two flags from a JSON object. parse treats every absent flag as false, which
 * matches the constructor defaults, so an empty object parses to the default instance. serialize
 * emits the same field names without enclosing braces.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Both flags default to false.
 */
public data class EpubFixedLayoutStyleOptions(
    /**
     * Specify whether the fixed-layout content can override the global font-family or not.
     */
    val allowFontSetCustomization: Boolean = false,
    
    /**
     * Specify whether the fixed-layout content can override global background-color and color or not.
     */
    val allowPaletteCustomization: Boolean = false
) {
    internal companion object {
        fun parse(node: ObjectNode): EpubFixedLayoutStyleOptions {
            val allowFontSetCustomizationNode = node["allowFontSetCustomization"]
            // Missing means false. A present node is converted by Jackson's asBoolean rather than
            // rejected for a wrong type.
            val allowFontSetCustomization = allowFontSetCustomizationNode?.asBoolean() ?: false
            
            val allowPaletteCustomizationNode = node["allowPaletteCustomization"]
            val allowPaletteCustomization = allowPaletteCustomizationNode?.asBoolean() ?: false
            
            return EpubFixedLayoutStyleOptions(
                allowFontSetCustomization = allowFontSetCustomization,
                allowPaletteCustomization = allowPaletteCustomization,
            )
        }
    }
    
    /**
     * Always writes both flags, even when false, so the output never relies on the defaults. The
     * caller opens and closes the enclosing object.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowFontSetCustomization")
        generator.writeBoolean(allowFontSetCustomization)
        generator.writeFieldName("allowPaletteCustomization")
        generator.writeBoolean(allowPaletteCustomization)
    }
}
