/*
 * Holds the options for a spread swipe renderer and converts them to and from Jackson JSON.
 * serialize writes each property as a named field into an object the caller has already opened on
 * the generator. parse reads the same keys back from an ObjectNode. When a key is absent, parse
 * substitutes the same defaults the constructor declares. The two nullable durations are written
 * as explicit JSON null, and parse turns that null back into a Kotlin null.
 */
package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Axis
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for the spread swipe renderer.
 */
data class SpreadSwipeRendererOptions(
    val direction: Axis = Axis.X,
    val enablePageSpreadCenterSupport: Boolean = true,
    val minMarginBetweenSpreads: Int = 24,

    val pageBackgroundColor: String = "transparent",
    val rubberBandElasticity: Double = 0.65,
    val useWindowDimensionsForPageContainers: Boolean = true,
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    val goToAnimationDurationMs: Int? = null,
    val ignoreAspectRatio: Boolean = false,
) {

    /**
     * Writes no writeStartObject or writeEndObject, so the caller must open the enclosing object
     * before this call and close it afterwards. Jackson rejects writeFieldName outside an object
     * context.
     */
    fun serialize(generator: JsonGenerator) {
        // direction
        generator.writeFieldName("direction")
        // Only the field name is written here; Axis.serialize must then emit exactly one JSON
        // value, or the following field names fall out of step.
        this.direction.serialize(generator)

        // enablePageSpreadCenterSupport
        generator.writeFieldName("enablePageSpreadCenterSupport")
        generator.writeBoolean(this.enablePageSpreadCenterSupport)

        // minMarginBetweenSpreads
        generator.writeFieldName("minMarginBetweenSpreads")
        generator.writeNumber(this.minMarginBetweenSpreads)

        // pageBackgroundColor
        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(this.pageBackgroundColor)

        // rubberBandElasticity
        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(this.rubberBandElasticity)

        // useWindowDimensionsForPageContainers
        generator.writeFieldName("useWindowDimensionsForPageContainers")
        generator.writeBoolean(this.useWindowDimensionsForPageContainers)

        // animationDurationMs (nullable → JSON null if null)
        if (this.animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(this.animationDurationMs)
        } else {
            // writeNullField writes the name and the null together, so the key is always present
            // in the output rather than omitted.
            generator.writeNullField("animationDurationMs")
        }

        // disableAnimations
        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(this.disableAnimations)

        // goToAnimationDurationMs (nullable → JSON null if null)
        if (this.goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(this.goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }

        // ignoreAspectRatio
        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(this.ignoreAspectRatio)
    }

    companion object {
        /**
         * Parse SpreadSwipeRendererOptions from an ObjectNode.
         *
         * Fields that are missing get their default values.
         */
        fun parse(node: ObjectNode): SpreadSwipeRendererOptions {
            // node.get returns Kotlin null only for a missing key; an explicit JSON null arrives
            // as a non-null node and goes to Axis.parse.
            val directionNode: JsonNode? = node.get("direction")
            val direction = if (directionNode == null) { Axis.X } else { Axis.parse(directionNode) }

            val enablePageSpreadCenterSupportNode = node.get("enablePageSpreadCenterSupport")
            // Only a missing key gets the default true; an explicit JSON null reaches asBoolean,
            // which gives false for a null node.
            val enablePageSpreadCenterSupport = if (enablePageSpreadCenterSupportNode == null) { true } else { enablePageSpreadCenterSupportNode.asBoolean() }

            val minMarginNode = node.get("minMarginBetweenSpreads")
            // asInt coerces rather than validates: 24.9 becomes 24, and non-numeric text becomes
            // 0.
            val minMarginBetweenSpreads = if (minMarginNode == null) { 24 } else { minMarginNode.asInt() }
            // The elvis fallbacks on these lines apply only when the key is missing, not when its
            // value is JSON null.
            val pageBackgroundColor = node.get("pageBackgroundColor")?.asText() ?: "transparent"
            val rubberBandElasticity = node.get("rubberBandElasticity")?.asDouble() ?: 0.65
            val useWindowDimensionsForPageContainers =
                node.get("useWindowDimensionsForPageContainers")?.asBoolean() ?: true

            // Nullable fields: missing or JSON null gives null
            val animationDurationMs = node.get("animationDurationMs")?.let { n ->
                if (n.isNull) null else n.asDouble()
            }

            val disableAnimations = node.get("disableAnimations")?.asBoolean() ?: false

            // Same rule as animationDurationMs, but asInt truncates a fractional value, so 1500.7
            // comes back as 1500.
            val goToAnimationDurationMs = node.get("goToAnimationDurationMs")?.let { n ->
                if (n.isNull) null else n.asInt()
            }

            val ignoreAspectRatio = node.get("ignoreAspectRatio")?.asBoolean() ?: false

            // Named arguments pin each value to its property, so reordering the constructor's
            // parameters cannot silently swap two values of the same type.
            return SpreadSwipeRendererOptions(
                direction = direction,
                enablePageSpreadCenterSupport = enablePageSpreadCenterSupport,
                minMarginBetweenSpreads = minMarginBetweenSpreads,
                pageBackgroundColor = pageBackgroundColor,
                rubberBandElasticity = rubberBandElasticity,
                useWindowDimensionsForPageContainers = useWindowDimensionsForPageContainers,
                animationDurationMs = animationDurationMs,
                disableAnimations = disableAnimations,
                goToAnimationDurationMs = goToAnimationDurationMs,
                ignoreAspectRatio = ignoreAspectRatio
            )
        }
    }
}
