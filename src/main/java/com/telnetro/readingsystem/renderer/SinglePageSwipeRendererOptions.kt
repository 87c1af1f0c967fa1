/*
 * Converts the settings of a page-by-page swipe renderer to and from JSON with Jackson. serialize
 * writes every field into an object the caller has opened. parse in the companion reads an
 * ObjectNode back and substitutes the constructor defaults for missing keys. The two nullable
 * durations are written as explicit JSON nulls, and parse maps both an absent key and a null value
 * to Kotlin null, so those fields survive a round trip unchanged.
 */
package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Axis
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SinglePageSwipeRendererOptions (
    val direction: Axis = Axis.X,
    val minMarginBetweenPages: Int = 24,
    val pageBackgroundColor: String = "transparent",
    val rubberBandElasticity: Double = 0.65,
    val showPageBackgroundShadow: Boolean = false,
    val useWindowDimensionsForPageContainers: Boolean = true,
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    val goToAnimationDurationMs: Int? = null,
    val ignoreAspectRatio: Boolean = false,
) {
    /**
     * Emits all ten fields in declaration order without opening or closing the enclosing object,
     * so the caller must wrap the call in writeStartObject and writeEndObject.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("direction")
        this.direction.serialize(generator)
        generator.writeFieldName("minMarginBetweenPages")
        generator.writeNumber(this.minMarginBetweenPages)
        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(this.pageBackgroundColor)
        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(this.rubberBandElasticity)
        generator.writeFieldName("showPageBackgroundShadow")
        generator.writeBoolean(this.showPageBackgroundShadow)
        generator.writeFieldName("useWindowDimensionsForPageContainers")
        generator.writeBoolean(this.useWindowDimensionsForPageContainers)
        // Unlike the Length fields of the scroll options, a null duration is written as a null
        // field rather than omitted, so this key is always present in the output.
        if (this.animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(this.animationDurationMs)
        } else {
            generator.writeNullField("animationDurationMs")
        }
        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(this.disableAnimations)
        if (this.goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(this.goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }
        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(this.ignoreAspectRatio)
    }

    companion object {
        /**
         * Each key is read on its own, so key order and extra keys do not matter. An empty object
         * gives the defaults, such as direction Axis.X, a margin of 24 and an elasticity of 0.65.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SinglePageSwipeRendererOptions {
             val child0 = node.get("direction")
             val direction = if (child0 != null) {
                 Axis.parse(child0)
             } else {
                 Axis.X
             }
             val child1 = node.get("minMarginBetweenPages")
             // asInt coerces instead of validating: a fractional 24.9 becomes 24, and text that is
             // not a number becomes 0.
             val minMarginBetweenPages = if (child1 != null) {
                 child1.asInt()
             } else {
                 24
             }
             val child2 = node.get("pageBackgroundColor")
             val pageBackgroundColor = if (child2 != null) {
                 child2.asText()
             } else {
                 "transparent"
             }
             val child3 = node.get("rubberBandElasticity")
             val rubberBandElasticity = if (child3 != null) {
                 // asDouble coerces in the same way, so an unparsable value becomes 0.0 rather
                 // than raising an error.
                 child3.asDouble()
             } else {
                 0.65
             }
             val child4 = node.get("showPageBackgroundShadow")
             val showPageBackgroundShadow = if (child4 != null) {
                 child4.asBoolean()
             } else {
                 false
             }
             val child5 = node.get("useWindowDimensionsForPageContainers")
             val useWindowDimensionsForPageContainers = if (child5 != null) {
                 child5.asBoolean()
             } else {
                 true
             }
             val child6 = node.get("animationDurationMs")
             // The isNull check lets the explicit null written by serialize come back as Kotlin
             // null. Without it, asDouble on a NullNode would give 0.0 instead.
             val animationDurationMs = if ((child6 != null) && (!child6.isNull)) {
                 child6.asDouble()
             } else {
                 null
             }
             val child7 = node.get("disableAnimations")
             val disableAnimations = if (child7 != null) {
                 child7.asBoolean()
             } else {
                 false
             }
             val child8 = node.get("goToAnimationDurationMs")
             // Uses the same null handling as animationDurationMs but parses with asInt, so a
             // fractional 150.5 is truncated to 150.
             val goToAnimationDurationMs = if ((child8 != null) && (!child8.isNull)) {
                 child8.asInt()
             } else {
                 null
             }
             val child9 = node.get("ignoreAspectRatio")
             val ignoreAspectRatio = if (child9 != null) {
                 child9.asBoolean()
             } else {
                 false
             }
             // Builds the result with named arguments, so every field, including the two nullable
             // durations, takes the value resolved above rather than a constructor default.
             return SinglePageSwipeRendererOptions(
                direction = direction,
                minMarginBetweenPages = minMarginBetweenPages,
                pageBackgroundColor = pageBackgroundColor,
                rubberBandElasticity = rubberBandElasticity,
                showPageBackgroundShadow = showPageBackgroundShadow,
                useWindowDimensionsForPageContainers = useWindowDimensionsForPageContainers,
                animationDurationMs = animationDurationMs,
                disableAnimations = disableAnimations,
                goToAnimationDurationMs = goToAnimationDurationMs,
                ignoreAspectRatio = ignoreAspectRatio
            )
             
        }
    }
}
