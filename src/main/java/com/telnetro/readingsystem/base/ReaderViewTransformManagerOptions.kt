/*
 * Holds the tuning options for a reader view's transform manager and maps them to and from Jackson
 * JSON. parse reads each property of an ObjectNode with its own fallback, and serialize writes the
 * same five property names back. serialize writes only fields, so the caller must open and close
 * the enclosing JSON object around it. The two null-capable Length fields are written as nested
 * objects and read back through Length.parse.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Length
import java.io.IOException

/**
 * A null limit means no value was supplied, and parse and serialize keep it null on both sides.
 */
data class ReaderViewTransformManagerOptions(
    /**
     * The maximum allowed horizontal pan offset distance from the original horizontal position.
     */
    val maxPanOffsetHorizontal: Length? = null,

    /**
     * The maximum allowed vertical pan offset distance from the original vertical position.
     */
    val maxPanOffsetVertical: Length? = null,

    /**
     * Maximum allowed scale factor.
     */
    val maxScaleFactor: Double? = null,

    /**
     * The duration of the animation when removing the transform, in milliseconds.
     */
    val removeTransformAnimationDurationMs: Int = 300,

    /**
     * Whether to remove any transform when a navigation is triggered.
     */
    val removeTransformOnNavigation: Boolean = true,
) {
    companion object {
        /**
         * Parsing fails with IOException only when a pan offset is present but is neither JSON
         * null nor an object.
         */
        @Throws(IOException::class)
        fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): ReaderViewTransformManagerOptions {
            // An absent key and an explicit JSON null both give null, while a string or number
            // value throws. For example, {"maxPanOffsetHorizontal": 5} throws here.
            val maxPanOffsetHorizontal: Length? = run { val subnode = node["maxPanOffsetHorizontal"]; subnode?.let { if(subnode.isNull) { null } else { if (subnode is com.fasterxml.jackson.databind.node.ObjectNode) { Length.parse(subnode) } else { throw java.io.IOException("JsonParser: Expected an object when parsing Length. Actual: " + subnode) } } } }
            val maxPanOffsetVertical: Length? = run { val subnode = node["maxPanOffsetVertical"]; subnode?.let { if(subnode.isNull) { null } else { if (subnode is com.fasterxml.jackson.databind.node.ObjectNode) { Length.parse(subnode) } else { throw java.io.IOException("JsonParser: Expected an object when parsing Length. Actual: " + subnode) } } } }
            // Absent or JSON null gives null. Any other node goes through Jackson's asDouble
            // without a type check.
            val maxScaleFactor: Double? = run { val subnode = node["maxScaleFactor"]; subnode?.let { if(subnode.isNull) { null } else { subnode.asDouble() } } }
            // Only a missing key falls back to 300, matching the constructor default. A key that
            // is present is read with asInt, whatever its node type.
            val removeTransformAnimationDurationMs: Int = run { val subnode = node["removeTransformAnimationDurationMs"]; if (subnode == null) { 300 } else { subnode.asInt() } }
            // As with the duration, only a missing key falls back to the constructor default of
            // true.
            val removeTransformOnNavigation: Boolean = run { val subnode = node["removeTransformOnNavigation"]; if (subnode == null) { true } else { subnode.asBoolean() } }
            return ReaderViewTransformManagerOptions(maxPanOffsetHorizontal, maxPanOffsetVertical, maxScaleFactor, removeTransformAnimationDurationMs, removeTransformOnNavigation)
        }
    }
    /**
     * Writes field name and value pairs into an object the caller has already started.
     */
    @Throws(IOException::class)
    fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
        // This method opens and closes the nested object itself and calls Length.serialize between
        // the two. A null value is written as an explicit JSON null, which parse reads back as
        // null.
        if(maxPanOffsetHorizontal != null) { generator.writeFieldName("maxPanOffsetHorizontal"); generator.writeStartObject(); maxPanOffsetHorizontal.serialize(generator); generator.writeEndObject() } else { generator.writeNullField("maxPanOffsetHorizontal") }
        if(maxPanOffsetVertical != null) { generator.writeFieldName("maxPanOffsetVertical"); generator.writeStartObject(); maxPanOffsetVertical.serialize(generator); generator.writeEndObject() } else { generator.writeNullField("maxPanOffsetVertical") }
        if(maxScaleFactor != null) { generator.writeFieldName("maxScaleFactor"); generator.writeNumber(maxScaleFactor.toDouble()) } else { generator.writeNullField("maxScaleFactor") }
        // The two non-null fields are always written, so a serialized value never relies on
        // parse's defaults.
        generator.writeFieldName("removeTransformAnimationDurationMs"); generator.writeNumber(removeTransformAnimationDurationMs)
        generator.writeFieldName("removeTransformOnNavigation"); generator.writeBoolean(removeTransformOnNavigation)
    }
}
