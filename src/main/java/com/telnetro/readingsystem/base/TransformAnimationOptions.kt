package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for transform animations, such as transitions between pages in a book.
 *
 * @property durationMs The duration of the transform animation in milliseconds.
 * @property easing A string that defines the easing to use for the transform animation.
 */
public data class TransformAnimationOptions (
    public val durationMs: Int? = null,
    public val easing: String = "cubic-bezier(0.4, 0.0, 0.2, 1)",

) {

    @Suppress("DuplicatedCode")
    public companion object {
        public fun parse(node: ObjectNode): TransformAnimationOptions {
            val durationMs = node.get("durationMs")?.asInt()
            val easingNode = node.get("easing")
            // This default must match the constructor's, or a missing key would parse differently
            // from an omitted argument.
            val easing: String = if (easingNode == null) "cubic-bezier(0.4, 0.0, 0.2, 1)" else easingNode.asText()

            return TransformAnimationOptions(
                durationMs = durationMs,
                easing = easing,
            )
        }
    }

    /**
     * durationMs is left out entirely when null, so parsing the output yields null again. easing
     * is always written.
     */
    public fun serialize(generator: JsonGenerator) {
        if (this.durationMs != null) {
            generator.writeFieldName("durationMs")
            generator.writeNumber(this.durationMs)
        }

        generator.writeFieldName("easing")
        generator.writeString(this.easing)
    }
}
