/*
 * Holds the display settings for a stack renderer and converts them to and from JSON with Jackson.
 * serialize writes every property as a field of an object that the caller has already opened.
 * parse reads a tree node back and fills each missing key with the same default the constructor
 * uses. The two nullable durations are written as explicit JSON nulls, and parse turns a null or
 * missing key back into null.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Every property has a default, so StackRendererOptions() is the all-default configuration, and
 * parse of an empty object gives an instance equal to it.
 */
data class StackRendererOptions(
    val disable3dPerspective: Boolean = false,
    val fixDisappearingCharactersInChromeForAndroid: Boolean = false,
    val pageBackgroundColor: String = "#ffffff",
    val pageTurnShadowMaxOpacity: Double = 0.5,
    val perspectiveFactor: Double = 2.0,
    val rendererBackgroundShadowOpacity: Double = 0.2,
    val rubberBandElasticity: Double = 0.65,
    val showPageTurnShadow: Boolean = true,
    val showRendererBackgroundShadow: Boolean = true,
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    val goToAnimationDurationMs: Int? = null,
    val ignoreAspectRatio: Boolean = false,
) {
    /**
     * Writes fields only, with no start or end object. The caller must call writeStartObject
     * before this and writeEndObject after it. Fields come out in constructor order.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeBooleanField("disable3dPerspective", disable3dPerspective)
        generator.writeBooleanField(
            "fixDisappearingCharactersInChromeForAndroid",
            fixDisappearingCharactersInChromeForAndroid
        )
        generator.writeStringField("pageBackgroundColor", pageBackgroundColor)
        generator.writeNumberField("pageTurnShadowMaxOpacity", pageTurnShadowMaxOpacity)
        generator.writeNumberField("perspectiveFactor", perspectiveFactor)
        generator.writeNumberField("rendererBackgroundShadowOpacity", rendererBackgroundShadowOpacity)
        generator.writeNumberField("rubberBandElasticity", rubberBandElasticity)
        generator.writeBooleanField("showPageTurnShadow", showPageTurnShadow)
        generator.writeBooleanField("showRendererBackgroundShadow", showRendererBackgroundShadow)

        // A null duration still gets its key with a JSON null value, so the output always has all
        // thirteen keys.
        if (animationDurationMs != null) {
            generator.writeNumberField("animationDurationMs", animationDurationMs)
        } else {
            generator.writeNullField("animationDurationMs")
        }

        generator.writeBooleanField("disableAnimations", disableAnimations)

        if (goToAnimationDurationMs != null) {
            // The value is written as an integer here, while animationDurationMs is written as a
            // double.
            generator.writeNumberField("goToAnimationDurationMs", goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }

        generator.writeBooleanField("ignoreAspectRatio", ignoreAspectRatio)
    }

    companion object {
        /**
         * Only a missing key falls back to the default. A key that is present but holds JSON null
         * still goes through asBoolean, asDouble or asText. For example, "showPageTurnShadow":
         * null yields false rather than true.
         */
        fun parse(node: ObjectNode): StackRendererOptions {
            // For the two durations, isNull != false is true both when get returns null (key
            // absent) and when the node is a JSON null, so both cases become null.
            // goToAnimationDurationMs uses asInt, so 250.7 becomes 250.
            return StackRendererOptions(
                disable3dPerspective = node.get("disable3dPerspective")?.asBoolean() ?: false,
                fixDisappearingCharactersInChromeForAndroid = node.get("fixDisappearingCharactersInChromeForAndroid")?.asBoolean() ?: false,
                pageBackgroundColor = node.get("pageBackgroundColor")?.asText() ?: "#ffffff",
                pageTurnShadowMaxOpacity = node.get("pageTurnShadowMaxOpacity")?.asDouble() ?: 0.5,
                perspectiveFactor = node.get("perspectiveFactor")?.asDouble() ?: 2.0,
                rendererBackgroundShadowOpacity = node.get("rendererBackgroundShadowOpacity")?.asDouble() ?: 0.2,
                rubberBandElasticity = node.get("rubberBandElasticity")?.asDouble() ?: 0.65,
                showPageTurnShadow = node.get("showPageTurnShadow")?.asBoolean() ?: true,
                showRendererBackgroundShadow = node.get("showRendererBackgroundShadow")?.asBoolean() ?: true,
                animationDurationMs = if (node.get("animationDurationMs")?.isNull != false) null else node.get("animationDurationMs").asDouble(),
                disableAnimations = node.get("disableAnimations")?.asBoolean() ?: false,
                goToAnimationDurationMs = if (node.get("goToAnimationDurationMs")?.isNull != false) null else node.get("goToAnimationDurationMs").asInt(),
                ignoreAspectRatio = node.get("ignoreAspectRatio")?.asBoolean() ?: false,
            )
        }
    }
}
