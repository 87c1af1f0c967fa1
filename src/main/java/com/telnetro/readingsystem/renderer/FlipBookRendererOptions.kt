/*
 * Holds the display settings of a flip-book page renderer and converts them to and from JSON with
 * Jackson. The constructor defaults, the fallbacks in parse and the keys written by serialize must
 * be kept in step, so that a missing key reads back as the same value as an unset constructor
 * argument. serialize writes each of the fifteen settings as a key/value pair, and parse rebuilds
 * an instance from an ObjectNode. Output from serialize, once wrapped in an object, parses back to
 * an equal instance.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An instance is immutable, so a changed setting needs copy(...). The defaults here are repeated
 * by hand in parse.
 */
data class FlipBookRendererOptions(
    val fixDisappearingCharactersInChromeForAndroid: Boolean = false,
    val hideEmptySpreadSlots: Boolean = true,
    val pageBackgroundColor: String = "#ffffff",
    val pageFoldShadowOpacity: Double = 0.5,
    val pageTurnShadowMaxOpacity: Double = 0.2,
    val perspectiveFactor: Double = 2.0,
    val rendererBackgroundShadowOpacity: Double = 0.2,
    val rubberBandElasticity: Double = 0.65,
    val showPageFoldShadow: Boolean = false,
    val showPageTurnShadow: Boolean = true,
    val showRendererBackgroundShadow: Boolean = true,
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    val goToAnimationDurationMs: Int? = null,
    val ignoreAspectRatio: Boolean = false
) {
    /**
     * Writes only the fields, with no enclosing braces: the caller must call writeStartObject
     * before and writeEndObject after, or the generator rejects the field names. The keys follow
     * constructor order, and an IOException from the generator propagates unchanged.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fixDisappearingCharactersInChromeForAndroid")
        generator.writeBoolean(fixDisappearingCharactersInChromeForAndroid)

        generator.writeFieldName("hideEmptySpreadSlots")
        generator.writeBoolean(hideEmptySpreadSlots)

        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(pageBackgroundColor)

        generator.writeFieldName("pageFoldShadowOpacity")
        generator.writeNumber(pageFoldShadowOpacity)

        generator.writeFieldName("pageTurnShadowMaxOpacity")
        generator.writeNumber(pageTurnShadowMaxOpacity)

        generator.writeFieldName("perspectiveFactor")
        generator.writeNumber(perspectiveFactor)

        generator.writeFieldName("rendererBackgroundShadowOpacity")
        generator.writeNumber(rendererBackgroundShadowOpacity)

        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(rubberBandElasticity)

        generator.writeFieldName("showPageFoldShadow")
        generator.writeBoolean(showPageFoldShadow)

        generator.writeFieldName("showPageTurnShadow")
        generator.writeBoolean(showPageTurnShadow)

        generator.writeFieldName("showRendererBackgroundShadow")
        generator.writeBoolean(showRendererBackgroundShadow)

        // A null duration is written as an explicit JSON null rather than dropped, so the output
        // always carries all fifteen keys.
        if (animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(animationDurationMs)
        } else {
            generator.writeNullField("animationDurationMs")
        }

        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(disableAnimations)

        // Same null handling as animationDurationMs. The Int goes out as a JSON integer, for
        // example 300, not 300.0.
        if (goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }

        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(ignoreAspectRatio)
    }

    companion object {
        /**
         * Every key is optional: a missing key takes the same default as the constructor, and
         * unknown keys are ignored. No exception is thrown for wrong types; Jackson's as...
         * conversions coerce instead.
         */
        fun parse(node: ObjectNode): FlipBookRendererOptions {
            val fixDisappearingCharactersInChromeForAndroidNode = node.get("fixDisappearingCharactersInChromeForAndroid")
            // A key that is present but holds JSON null is not the missing case here: asBoolean on
            // a null node gives false, whatever the default. Text such as "true" is parsed to
            // true.
            val fixDisappearingCharactersInChromeForAndroid = if (fixDisappearingCharactersInChromeForAndroidNode == null) false else fixDisappearingCharactersInChromeForAndroidNode.asBoolean()

            val hideEmptySpreadSlotsNode = node.get("hideEmptySpreadSlots")
            val hideEmptySpreadSlots = if (hideEmptySpreadSlotsNode == null) true else hideEmptySpreadSlotsNode.asBoolean()

            val pageBackgroundColorNode = node.get("pageBackgroundColor")
            // asText on a non-text node returns its text form. A JSON null gives the string
            // "null", and 123 gives "123".
            val pageBackgroundColor = if (pageBackgroundColorNode == null) "#ffffff" else pageBackgroundColorNode.asText()

            val pageFoldShadowOpacityNode = node.get("pageFoldShadowOpacity")
            // asDouble accepts numbers and numeric text ("0.3" gives 0.3). Other text, booleans
            // and null give 0.0, not the 0.5 default.
            val pageFoldShadowOpacity = if (pageFoldShadowOpacityNode == null) 0.5 else pageFoldShadowOpacityNode.asDouble()

            val pageTurnShadowMaxOpacityNode = node.get("pageTurnShadowMaxOpacity")
            val pageTurnShadowMaxOpacity = if (pageTurnShadowMaxOpacityNode == null) 0.2 else pageTurnShadowMaxOpacityNode.asDouble()

            val perspectiveFactorNode = node.get("perspectiveFactor")
            val perspectiveFactor = if (perspectiveFactorNode == null) 2.0 else perspectiveFactorNode.asDouble()

            val rendererBackgroundShadowOpacityNode = node.get("rendererBackgroundShadowOpacity")
            val rendererBackgroundShadowOpacity = if (rendererBackgroundShadowOpacityNode == null) 0.2 else rendererBackgroundShadowOpacityNode.asDouble()

            val rubberBandElasticityNode = node.get("rubberBandElasticity")
            val rubberBandElasticity = if (rubberBandElasticityNode == null) 0.65 else rubberBandElasticityNode.asDouble()

            val showPageFoldShadowNode = node.get("showPageFoldShadow")
            val showPageFoldShadow = if (showPageFoldShadowNode == null) false else showPageFoldShadowNode.asBoolean()

            val showPageTurnShadowNode = node.get("showPageTurnShadow")
            val showPageTurnShadow = if (showPageTurnShadowNode == null) true else showPageTurnShadowNode.asBoolean()

            val showRendererBackgroundShadowNode = node.get("showRendererBackgroundShadow")
            val showRendererBackgroundShadow = if (showRendererBackgroundShadowNode == null) true else showRendererBackgroundShadowNode.asBoolean()

            val animationDurationMsNode = node.get("animationDurationMs")
            // For the nullable fields, a missing key and an explicit JSON null both yield null.
            // This matches serialize, which writes null for them.
            val animationDurationMs = if (animationDurationMsNode == null || animationDurationMsNode.isNull) null else animationDurationMsNode.asDouble()

            val disableAnimationsNode = node.get("disableAnimations")
            val disableAnimations = if (disableAnimationsNode == null) false else disableAnimationsNode.asBoolean()

            val goToAnimationDurationMsNode = node.get("goToAnimationDurationMs")
            // asInt truncates fractions, so 250.9 becomes 250. Non-numeric text gives 0.
            val goToAnimationDurationMs = if (goToAnimationDurationMsNode == null || goToAnimationDurationMsNode.isNull) null else goToAnimationDurationMsNode.asInt()

            val ignoreAspectRatioNode = node.get("ignoreAspectRatio")
            val ignoreAspectRatio = if (ignoreAspectRatioNode == null) false else ignoreAspectRatioNode.asBoolean()

            // Named arguments keep each value bound to its field even if the constructor order
            // changes.
            return FlipBookRendererOptions(
                fixDisappearingCharactersInChromeForAndroid = fixDisappearingCharactersInChromeForAndroid,
                hideEmptySpreadSlots = hideEmptySpreadSlots,
                pageBackgroundColor = pageBackgroundColor,
                pageFoldShadowOpacity = pageFoldShadowOpacity,
                pageTurnShadowMaxOpacity = pageTurnShadowMaxOpacity,
                perspectiveFactor = perspectiveFactor,
                rendererBackgroundShadowOpacity = rendererBackgroundShadowOpacity,
                rubberBandElasticity = rubberBandElasticity,
                showPageFoldShadow = showPageFoldShadow,
                showPageTurnShadow = showPageTurnShadow,
                showRendererBackgroundShadow = showRendererBackgroundShadow,
                animationDurationMs = animationDurationMs,
                disableAnimations = disableAnimations,
                goToAnimationDurationMs = goToAnimationDurationMs,
                ignoreAspectRatio = ignoreAspectRatio
            )
        }
    }
}
