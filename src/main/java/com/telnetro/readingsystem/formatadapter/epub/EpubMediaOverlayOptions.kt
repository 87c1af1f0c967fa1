/*
 * Reads and writes media overlay display options from a Jackson JSON object. There are two kinds
 * of field. Two fields are nullable, and both an absent field and a JSON null give Kotlin null.
 * The other two are strings, and an absent field gives the built-in default class name. serialize
 * writes all four fields into an object opened by the caller, and it writes nulls explicitly, so
 * the output parses back to an equal instance.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class EpubMediaOverlayOptions(
    /**
     * The class of a DOM element that denotes that the DOM element is the root of an audio playback section.
     */
    val activeElementAncestorClass: String? = null,
    
    /**
     * CSS-like style properties and their string values.
     */
    val activeElementStylesOverride: Map<String, String>? = null,
    
    /**
     * Determines which class should be used to mark the active element being played.
     */
    val fallbackActiveElementClass: String = "-epub-media-overlay-active",
    
    /**
     * Determines which class should be used to mark the currently active playback section.
     */
    val fallbackPlaybackActiveClass: String = "-epub-media-overlay-playing"
) {
    internal companion object {
        fun parse(node: ObjectNode): EpubMediaOverlayOptions {
            val activeElementAncestorClassNode = node["activeElementAncestorClass"]
            // An explicit JSON null is checked separately, because asText on a null node would
            // yield the text "null" instead of Kotlin null.
            val activeElementAncestorClass = if (activeElementAncestorClassNode == null || activeElementAncestorClassNode.isNull) {
                null
            } else {
                activeElementAncestorClassNode.asText()
            }
            
            val activeElementStylesOverrideNode = node["activeElementStylesOverride"]
            var activeElementStylesOverride: LinkedHashMap<String, String>? = null
            if (activeElementStylesOverrideNode == null || activeElementStylesOverrideNode.isNull) {
                activeElementStylesOverride = null
            } else {
                // An array or a scalar here fails parsing, and no partial map is kept.
                if (activeElementStylesOverrideNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing activeElementStylesOverrideNode. Actual: $activeElementStylesOverrideNode")
                }
                
                // linkedMapOf keeps the JSON field order, so serialize writes the entries back in
                // the order they were read.
                activeElementStylesOverride = linkedMapOf()
                val mapFieldEntries = activeElementStylesOverrideNode.fields()
                // Each value is flattened with asText. A number such as 12 becomes "12", and a
                // nested object or array becomes an empty string.
                mapFieldEntries.forEach { kv ->
                    activeElementStylesOverride[kv.key] = kv.value.asText()
                }
            }
            
            val fallbackActiveElementClassNode = node["fallbackActiveElementClass"]
            // Only an absent field gets the default. Unlike the nullable fields, an explicit JSON
            // null yields the text "null" here.
            val fallbackActiveElementClass = fallbackActiveElementClassNode?.asText() ?: "-epub-media-overlay-active"
            
            val fallbackPlaybackActiveClassNode = node["fallbackPlaybackActiveClass"]
            val fallbackPlaybackActiveClass = fallbackPlaybackActiveClassNode?.asText() ?: "-epub-media-overlay-playing"
            
            return EpubMediaOverlayOptions(
                activeElementAncestorClass = activeElementAncestorClass,
                activeElementStylesOverride = activeElementStylesOverride,
                fallbackActiveElementClass = fallbackActiveElementClass,
                fallbackPlaybackActiveClass = fallbackPlaybackActiveClass,
            )
        }
    }
    
    fun serialize(generator: JsonGenerator) {
        // A null value becomes an explicit JSON null field instead of being left out. parse reads
        // it back as null.
        activeElementAncestorClass?.let { activeElementAncestorClassValue ->
            generator.writeFieldName("activeElementAncestorClass")
            generator.writeString(activeElementAncestorClassValue)
        } ?: generator.writeNullField("activeElementAncestorClass")
        
        activeElementStylesOverride?.let { activeElementStylesOverrideValue ->
            generator.writeFieldName("activeElementStylesOverride")
            // Writes the map as a nested JSON object with string values, in the map's iteration
            // order.
            generator.writeStartObject()
            activeElementStylesOverrideValue.forEach { kv ->
                generator.writeFieldName(kv.key)
                generator.writeString(kv.value)
            }
            generator.writeEndObject()
        } ?: generator.writeNullField("activeElementStylesOverride")
        
        // The fallback class names are never null, so they are always written as strings.
        generator.writeFieldName("fallbackActiveElementClass")
        generator.writeString(fallbackActiveElementClass)
        generator.writeFieldName("fallbackPlaybackActiveClass")
        generator.writeString(fallbackPlaybackActiveClass)
    }
}
