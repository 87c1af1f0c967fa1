/*
 * Holds the reader view's configuration, with a default for every setting, and converts it to and
 * from Jackson JSON trees. parse reads an ObjectNode key by key. When a key is absent it falls
 * back to a value that repeats the constructor default, so a default changed in one place must be
 * changed in the other. Nested option objects are handed to each type's own parse, and a value of
 * the wrong JSON shape raises IOException. serialize writes the same keys in constructor order and
 * writes explicit nulls for unset optional values, which parse reads back as null, so a round trip
 * keeps them unset.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Every parameter has a default, so ReaderViewOptions() is the same baseline that parse builds
 * from an empty object.
 */
data class ReaderViewOptions(
    // Content display area options to use when creating the reader view.
    val contentDisplayAreaOptions: ContentDisplayAreaOptions = ContentDisplayAreaOptions.CalculatedFromPublication(),

    // The default page progression direction to use for the publication.
    val defaultPageProgressionDirection: ReaderViewPageProgressionDirection = ReaderViewPageProgressionDirection.LTR,

    // The default spread slot to use for the first page in the publication.
    val defaultStartPageSpreadSlot: ReaderViewOptionsDefaultStartPageSpreadSlot = ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO,

    // Should listen to pointer move events on hover or only on dragging.
    val emitPointerMoveEventsOnHover: Boolean = false,

    // The page progression direction to force for the publication. If provided, this overrides defaultPageProgressionDirection.
    val forcePageProgressionDirection: ReaderViewPageProgressionDirection? = null,

    // Options for how gestures are handled.
    val gestureOptions: ReaderViewGestureOptions = ReaderViewGestureOptions(),

    // The page container options to use for each page in the viewport.
    val pageContainerOptions: PageContainerOptions = PageContainerOptions(),

    // Options for the page progression timeline.
    val pageProgressionTimelineOptions: PageProgressionTimelineOptions = PageProgressionTimelineOptions(),

    // Options for how the publication style is handled.
    val publicationStyleOptions: PublicationStyleOptions = PublicationStyleOptions(),

    // Delay (in milliseconds) before the reader view triggers a refresh.
    val refreshDelayMs: Int = 200,

    // The duration in milliseconds for the renderer transition animation.
    val rendererTransitionAnimationDurationMs: Int? = null,

    // The timeout in milliseconds for the renderer transition.
    val rendererTransitionTimeoutMs: Int = 500,

    // Options for the transform manager.
    val transformManagerOptions: ReaderViewTransformManagerOptions = ReaderViewTransformManagerOptions()
) {
    companion object {
        /**
         * Builds options from a JSON object and throws IOException for an unknown content display
         * area type or a non-object where an object is expected. Keys that parse does not read are
         * ignored.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewOptions {
            // Selects the subtype by exact, case-sensitive match on the "type" string. A missing
            // "type" key matches no case and throws, and so does an explicit JSON null, because it
            // is not an ObjectNode.
            val contentDisplayAreaOptions: ContentDisplayAreaOptions = node.get("contentDisplayAreaOptions")?.let {
                when (it) {
                    is ObjectNode -> {
                        when (it.path("type").asText()) {
                            "CALCULATED_FROM_PUBLICATION_CONTENT" -> ContentDisplayAreaOptions.CalculatedFromPublication.parse(it)
                            "FILL" -> ContentDisplayAreaOptions.Fill.parse(it)
                            "ASPECT_RATIO" -> ContentDisplayAreaOptions.AspectRatio.parse(it)
                            else -> throw IOException("JsonParser: Unknown subtype value when parsing ContentDisplayAreaOptions: '${it.path("type").asText()}'")
                        }
                    }
                    else -> throw IOException("JsonParser: Expected an object when parsing ContentDisplayAreaOptions. Actual: $it")
                }
            } ?: ContentDisplayAreaOptions.CalculatedFromPublication()
            // Only a missing key falls back to LTR. A present value, including JSON null, is
            // passed to the enum's parse to validate.
            val defaultPageProgressionDirection: ReaderViewPageProgressionDirection = node.get("defaultPageProgressionDirection")?.let {
                ReaderViewPageProgressionDirection.parse(it)
            } ?: ReaderViewPageProgressionDirection.LTR
            val defaultStartPageSpreadSlot: ReaderViewOptionsDefaultStartPageSpreadSlot = node.get("defaultStartPageSpreadSlot")?.let {
                ReaderViewOptionsDefaultStartPageSpreadSlot.parse(it)
            } ?: ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO
            // The value is not type-checked. Jackson's asBoolean coerces a non-boolean value
            // instead of rejecting it, so the string "true" gives true.
            val emitPointerMoveEventsOnHover: Boolean = node.get("emitPointerMoveEventsOnHover")?.let {
                it.asBoolean()
            } ?: false
            // The takeIf maps an explicit JSON null to null, just like a missing key, so null
            // never reaches the enum parse. This matches the null that serialize writes.
            val forcePageProgressionDirection: ReaderViewPageProgressionDirection? = node.get("forcePageProgressionDirection")?.takeIf { !it.isNull }?.let {
                ReaderViewPageProgressionDirection.parse(it)
            }
            // Unlike the nullable fields, an explicit null here is a NullNode, not an ObjectNode,
            // so it throws instead of using the default.
            val gestureOptions: ReaderViewGestureOptions = node.get("gestureOptions")?.let {
                when (it) {
                    is ObjectNode -> {
                        ReaderViewGestureOptions.parse(it)
                    }
                    else -> throw IOException("JsonParser: Expected an object when parsing ReaderViewGestureOptions. Actual: $it")
                }
            } ?: ReaderViewGestureOptions()
            val pageContainerOptions: PageContainerOptions = node.get("pageContainerOptions")?.let {
                when (it) {
                    is ObjectNode -> {
                        PageContainerOptions.parse(it)
                    }
                    else -> throw IOException("JsonParser: Expected an object when parsing PageContainerOptions. Actual: $it")
                }
            } ?: PageContainerOptions()
            val pageProgressionTimelineOptions: PageProgressionTimelineOptions = node.get("pageProgressionTimelineOptions")?.let {
                when (it) {
                    is ObjectNode -> {
                        PageProgressionTimelineOptions.parse(it)
                    }
                    else -> throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineOptions. Actual: $it")
                }
            } ?: PageProgressionTimelineOptions()
            val publicationStyleOptions: PublicationStyleOptions = node.get("publicationStyleOptions")?.let {
                when (it) {
                    is ObjectNode -> {
                        PublicationStyleOptions.parse(it)
                    }
                    else -> throw IOException("JsonParser: Expected an object when parsing PublicationStyleOptions. Actual: $it")
                }
            } ?: PublicationStyleOptions()
            // asInt coerces instead of validating, so a fractional 1.9 is truncated to 1. Unlike
            // the nullable duration below, an explicit null is not filtered out here and goes
            // through asInt.
            val refreshDelayMs: Int = node.get("refreshDelayMs")?.let {
                it.asInt()
            } ?: 200
            // Absent and null both leave the duration unset. Any other value is coerced by asInt.
            val rendererTransitionAnimationDurationMs: Int? = node.get("rendererTransitionAnimationDurationMs")?.takeIf { !it.isNull }?.let {
                it.asInt()
            }
            val rendererTransitionTimeoutMs: Int = node.get("rendererTransitionTimeoutMs")?.let {
                it.asInt()
            } ?: 500
            val transformManagerOptions: ReaderViewTransformManagerOptions = node.get("transformManagerOptions")?.let {
                when (it) {
                    is ObjectNode -> {
                        ReaderViewTransformManagerOptions.parse(it)
                    }
                    else -> throw IOException("JsonParser: Expected an object when parsing ReaderViewTransformManagerOptions. Actual: $it")
                }
            } ?: ReaderViewTransformManagerOptions()

            // Arguments are positional, so they must follow the constructor's parameter order.
            // refreshDelayMs and rendererTransitionTimeoutMs are both Int, so swapping them would
            // still compile but would silently exchange the values.
            return ReaderViewOptions(contentDisplayAreaOptions, defaultPageProgressionDirection, defaultStartPageSpreadSlot, emitPointerMoveEventsOnHover, forcePageProgressionDirection, gestureOptions, pageContainerOptions, pageProgressionTimelineOptions, publicationStyleOptions, refreshDelayMs, rendererTransitionAnimationDurationMs, rendererTransitionTimeoutMs, transformManagerOptions)
        }
    }
    
    /**
     * Writes only field names and values, so the caller must call writeStartObject before this and
     * writeEndObject after it.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Nested option types also write only their fields, so each one is wrapped here in its own
        // start and end object calls. Without them the generator would reject field names written
        // directly after a field name.
        generator.writeFieldName("contentDisplayAreaOptions")
        generator.writeStartObject()
        this.contentDisplayAreaOptions.serialize(generator)
        generator.writeEndObject()
        // Enum serialize is called right after the field name with no wrapping, so it must write
        // exactly one value.
        generator.writeFieldName("defaultPageProgressionDirection")
        this.defaultPageProgressionDirection.serialize(generator)
        generator.writeFieldName("defaultStartPageSpreadSlot")
        this.defaultStartPageSpreadSlot.serialize(generator)
        generator.writeFieldName("emitPointerMoveEventsOnHover")
        generator.writeBoolean(this.emitPointerMoveEventsOnHover)
        // The smart cast in the branch works because the property is a val. Writing an explicit
        // null, instead of omitting the key, keeps every key in the output.
        if (this.forcePageProgressionDirection != null) {
            generator.writeFieldName("forcePageProgressionDirection")
            this.forcePageProgressionDirection.serialize(generator)
        } else {
            generator.writeNullField("forcePageProgressionDirection")
        }
        // Same wrapping as for contentDisplayAreaOptions: the nested serialize writes only fields.
        generator.writeFieldName("gestureOptions")
        generator.writeStartObject()
        this.gestureOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("pageContainerOptions")
        generator.writeStartObject()
        this.pageContainerOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("pageProgressionTimelineOptions")
        generator.writeStartObject()
        this.pageProgressionTimelineOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("publicationStyleOptions")
        generator.writeStartObject()
        this.publicationStyleOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("refreshDelayMs")
        generator.writeNumber(this.refreshDelayMs)
        // Same explicit null as forcePageProgressionDirection, which parse's takeIf turns back
        // into null.
        if (this.rendererTransitionAnimationDurationMs != null) {
            generator.writeFieldName("rendererTransitionAnimationDurationMs")
            generator.writeNumber(this.rendererTransitionAnimationDurationMs)
        } else {
            generator.writeNullField("rendererTransitionAnimationDurationMs")
        }
        generator.writeFieldName("rendererTransitionTimeoutMs")
        generator.writeNumber(this.rendererTransitionTimeoutMs)
        // This is the last field. The generator is left inside the caller's object, and the caller
        // closes it.
        generator.writeFieldName("transformManagerOptions")
        generator.writeStartObject()
        this.transformManagerOptions.serialize(generator)
        generator.writeEndObject()
    }
}
