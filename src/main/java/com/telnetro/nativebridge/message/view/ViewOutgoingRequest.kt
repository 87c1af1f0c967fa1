/*
 * Defines the closed set of view-control requests sent over the native bridge. Each request can
 * write itself to a Jackson JsonGenerator and can be rebuilt from a Jackson ObjectNode. Every
 * subclass passes a fixed type string to NativeBridgeMessage and calls the base serialize first,
 * so the shared fields come before its own. Nested values are framed here with writeStartObject
 * and writeEndObject around their own serialize call, so those types write only their inner
 * fields. The matching parse functions check that each nested node is an object before delegating.
 * Writing and reading mirror each other: a nullable property written as an explicit JSON null must
 * be present when read, while an optional property is left out on write and may be absent on read.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.core.base.Length
import com.telnetro.core.base.LengthUnit
import com.telnetro.core.base.Rect
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.TransformAnimationOptions
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.TransformRectZoomOptions
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Sealed, so only the request classes in this file extend it; each one hands its own fixed type
 * string to NativeBridgeMessage.
 */
sealed class ViewOutgoingRequest(
    type: String,
) : NativeBridgeMessage(type) {
    /**
     * Adds nothing to the base output. The caller must already have opened a JSON object, because
     * Jackson accepts writeFieldName only inside one, and every subclass relies on that.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Requests a transform. transformData is nullable but always written, while animationOptions
     * is optional and written only when set.
     */
    class ApplyTransform(
        val transformData: TransformData?,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewApplyTransformRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Base fields are written first, then this request's properties into the same object.
            super.serialize(generator)

            // A null transformData is written as an explicit null field rather than skipped,
            // because parse rejects a message that lacks the key entirely.
            if (transformData != null) {
                generator.writeFieldName("transformData")

                // The braces are opened and closed here, so TransformData.serialize must write
                // only inner fields. Dropping either call unbalances the generator's nesting, and
                // later fields would land in the wrong object.
                generator.writeStartObject()
                transformData.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("transformData")
            }

            // Unlike transformData, a null animationOptions is left out entirely. parse maps an
            // absent key to null but throws on an explicit JSON null, so writing a null field here
            // would not read back.
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")

                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ApplyTransform {
                // Presence is checked before nullness: a missing key throws, a JSON null yields
                // null, and any other non-object value throws. Example: {"transformData": null}
                // parses to ApplyTransform(null, null), while {} fails with the missing-property
                // error.
                val transformData =
                    (
                        node.get("transformData") ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "ApplyTransform: 'transformData'",
                        )
                    ).let {
                        if (it.isNull) {
                            null
                        } else if (it is ObjectNode) {
                            TransformData.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "TransformData. Actual: $it")
                        }
                    }
                // Only absence maps to null here. An explicit "animationOptions": null arrives as
                // a node that is not an ObjectNode, reaches the else branch and throws.
                val animationOptions =
                    node.get("animationOptions")?.let {
                        if (it is ObjectNode) {
                            TransformAnimationOptions.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "TransformAnimationOptions. Actual: $it")
                        }
                    }
                // The instance is built only after every property has parsed, so the first failure
                // aborts with an IOException and leaves no partial object.
                return ApplyTransform(transformData, animationOptions)
            }
        }
    }

    /**
     * Asks for a locator for a page index sent as a plain JSON number.
     */
    class FetchLocatorFromPageIndex(
        val pageIndex: Int,
    ) : ViewOutgoingRequest("IViewFetchLocatorFromPageIndexRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("pageIndex")
            generator.writeNumber(pageIndex)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                // node.get returns null only when the key is absent, so only that case throws. A
                // present value goes through Jackson's asInt, which parses numeric text and
                // truncates fractions: "7" and 7.9 both give 7. A value it cannot convert, JSON
                // null included, gives 0.
                val pageIndex =
                    node.get("pageIndex")?.asInt()
                        ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "FetchLocatorFromPageIndex: 'pageIndex'",
                        )
                return FetchLocatorFromPageIndex(pageIndex)
            }
        }
    }

    /**
     * Asks for a locator from a timeline position. The position is required and non-null, so it is
     * always written as a nested object with no null branch.
     */
    class FetchLocatorFromPosition(
        val position: PageProgressionTimelinePositionData,
    ) : ViewOutgoingRequest("IViewFetchLocatorFromPositionRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("position")

            generator.writeStartObject()
            position.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                // The ?: after let handles only the absent key. A present non-object node throws
                // inside let, so the missing-property error is reached only when node.get returns
                // null.
                val position =
                    node.get("position")?.let {
                        if (it is ObjectNode) {
                            PageProgressionTimelinePositionData.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "PageProgressionTimelinePositionData. Actual: $it")
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "FetchLocatorFromPosition: 'position'",
                    )
                return FetchLocatorFromPosition(position)
            }
        }
    }

    /**
     * Asks for a timeline position from a WebClientLocation, which can be one of at least two
     * concrete kinds.
     */
    class FetchPositionFromLocator(
        val location: WebClientLocation,
    ) : ViewOutgoingRequest("IViewFetchPositionFromLocatorRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // The object is opened here and the concrete location writes into it. parse picks the
            // subclass from a type field inside this object, so location.serialize must emit that
            // field for the message to read back.
            generator.writeFieldName("location")

            generator.writeStartObject()
            location.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                val location =
                    node.get("location")?.let {
                        if (it is ObjectNode) {
                            // The concrete subclass is chosen from the nested type field: LOCATOR
                            // and NAVIGATION_ITEM go to their parsers. Any other value, including
                            // a missing type field, throws the unknown-subtype error, because path
                            // never returns null.
                            when (val subType = it.path("type").asText()) {
                                "LOCATOR" -> WebClientLocation.Locator.parse(it)
                                "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(it)

                                else -> throw IOException(
                                    "JsonParser: Unknown subtype value when parsing WebClientLocation: '$subType'",
                                )
                            }
                        } else {
                            throw IOException(
                                "JsonParser: Expected an object when parsing " + "WebClientLocation. Actual: $it",
                            )
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "FetchPositionFromLocator: 'location'",
                    )
                return FetchPositionFromLocator(location)
            }
        }
    }

    /**
     * Three properties with three rules: visiblePageId is a required number, locator is nullable
     * but its key must be present, and options is required and non-null.
     */
    class FetchRectsForVisibleContent(
        val visiblePageId: Int,
        val locator: SimpleLocatorData?,
        val options: VisibleContentRectsOptions,
    ) : ViewOutgoingRequest("IViewFetchRectsForVisibleContentRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("visiblePageId")
            generator.writeNumber(visiblePageId)

            // A null locator is written as an explicit null, so the key is always present. This
            // matches parse, which requires the key and accepts null only as its value.
            if (locator != null) {
                generator.writeFieldName("locator")

                generator.writeStartObject()
                locator.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("locator")
            }

            // options has no null branch, so it is always written as a nested object after the
            // locator.
            generator.writeFieldName("options")

            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchRectsForVisibleContent {
                // Uses the same asInt conversion as pageIndex, so a JSON null or non-numeric
                // visiblePageId becomes 0 instead of raising an error.
                val visiblePageId =
                    node.get("visiblePageId")?.asInt()
                        ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "FetchRectsForVisibleContent: 'visiblePageId'",
                        )
                // Example: {"visiblePageId": 2, "locator": null, "options": {}} reaches options
                // parsing with locator null. Dropping the locator key throws, and a string locator
                // throws the expected-object error.
                val locator =
                    (
                        node.get("locator") ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "FetchRectsForVisibleContent: 'locator'",
                        )
                    ).let {
                        if (it.isNull) {
                            null
                        } else if (it is ObjectNode) {
                            SimpleLocatorData.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "SimpleLocatorData. Actual: $it")
                        }
                    }
                // A present options node must be an object; an absent key throws after let returns
                // null.
                val options =
                    node.get("options")?.let {
                        if (it is ObjectNode) {
                            VisibleContentRectsOptions.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "VisibleContentRectsOptions. Actual: $it")
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "FetchRectsForVisibleContent: 'options'",
                    )
                return FetchRectsForVisibleContent(visiblePageId, locator, options)
            }
        }
    }

    /**
     * Carries only a required options object, framed and parsed under the same object-only rule as
     * the other nested values.
     */
    class FocusOnReadingPosition(
        val options: FocusOnReadingPositionOptions,
    ) : ViewOutgoingRequest("IViewFocusOnReadingPositionRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("options")

            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                val options =
                    node.get("options")?.let {
                        if (it is ObjectNode) {
                            FocusOnReadingPositionOptions.parse(it)
                        } else {
                            throw IOException(
                                "JsonParser: Expected an object when parsing " + "FocusOnReadingPositionOptions. Actual: $it",
                            )
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "FocusOnReadingPosition: 'options'",
                    )
                return FocusOnReadingPosition(options)
            }
        }
    }

    /**
     * Both location and options are required. location is polymorphic and is resolved by the same
     * type-field dispatch as FetchPositionFromLocator.
     */
    class GoTo(
        val location: WebClientLocation,
        val options: ReaderViewGotoOptions,
    ) : ViewOutgoingRequest("IViewGoToRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("location")

            generator.writeStartObject()
            location.serialize(generator)
            generator.writeEndObject()

            // options follows location in the same parent object. parse reads both by key, so the
            // written order is not needed for reading back.
            generator.writeFieldName("options")

            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): GoTo {
                // Repeats the WebClientLocation dispatch from FetchPositionFromLocator.parse.
                // Adding a location kind means extending both when blocks; otherwise this one
                // throws the unknown-subtype error for the new kind.
                val location =
                    node.get("location")?.let {
                        if (it is ObjectNode) {
                            when (val subType = it.path("type").asText()) {
                                "LOCATOR" -> WebClientLocation.Locator.parse(it)
                                "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(it)

                                else -> throw IOException(
                                    "JsonParser: Unknown subtype value when parsing WebClientLocation: '$subType'",
                                )
                            }
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "WebClientLocation. Actual: $it")
                        }
                    } ?: throw IOException("JsonParser: Property missing when parsing " + "GoTo: 'location'")
                // A missing options key fails after location has already parsed, so a message with
                // a valid location but no options is still rejected.
                val options =
                    node.get("options")?.let {
                        if (it is ObjectNode) {
                            ReaderViewGotoOptions.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "ReaderViewGotoOptions. Actual: $it")
                        }
                    } ?: throw IOException("JsonParser: Property missing when parsing " + "GoTo: 'options'")
                return GoTo(location, options)
            }
        }
    }

    /**
     * Carries no payload: serialization writes only the base fields.
     */
    class GoToStart : ViewOutgoingRequest("IViewGoToStartRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * The node argument is not read, so any object, even one with unrelated fields, yields
             * a new GoToStart.
             */
            fun parse(node: ObjectNode): GoToStart = GoToStart()
        }
    }

    /**
     * A payload-free request like GoToStart; only its type string differs.
     */
    class Next : ViewOutgoingRequest("IViewNextRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * Ignores the node and always returns a new instance.
             */
            fun parse(node: ObjectNode): Next = Next()
        }
    }

    /**
     * A payload-free request like Next; only its type string differs.
     */
    class Previous : ViewOutgoingRequest("IViewPreviousRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * Ignores the node and always returns a new instance.
             */
            fun parse(node: ObjectNode): Previous = Previous()
        }
    }

    /**
     * Its only property is optional. With no animation options it serializes to the base fields
     * alone, and parsing an object without animationOptions gives the same result.
     */
    class RemoveActiveTransform(
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewRemoveActiveTransformRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")

                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RemoveActiveTransform {
                // Follows the same absent-versus-null rule as ApplyTransform: absence gives null,
                // and an explicit JSON null throws.
                val animationOptions =
                    node.get("animationOptions")?.let {
                        if (it is ObjectNode) {
                            TransformAnimationOptions.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "TransformAnimationOptions. Actual: $it")
                        }
                    }
                return RemoveActiveTransform(animationOptions)
            }
        }
    }

    /**
     * length is a required nested Length object, and its inner fields are defined by
     * Length.serialize and Length.parse.
     */
    class ScrollBy(
        val length: Length,
    ) : ViewOutgoingRequest("IViewScrollByRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("length")

            generator.writeStartObject()
            length.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ScrollBy {
                // A number or string here is rejected, because a Length must arrive as an object.
                val length =
                    node.get("length")?.let {
                        if (it is ObjectNode) {
                            Length.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "Length. Actual: $it")
                        }
                    } ?: throw IOException("JsonParser: Property missing when parsing " + "ScrollBy: 'length'")
                return ScrollBy(length)
            }
        }
    }

    /**
     * Unlike FetchRectsForVisibleContent, locator here is non-null. It is always written as an
     * object, and a JSON null locator is rejected as a non-object.
     */
    class SetContentSelection(
        val visiblePageId: Int,
        val locator: SimpleLocatorData,
    ) : ViewOutgoingRequest("IViewSetContentSelectionRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("visiblePageId")
            generator.writeNumber(visiblePageId)

            generator.writeFieldName("locator")

            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetContentSelection {
                val visiblePageId =
                    node.get("visiblePageId")?.asInt()
                        ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "SetContentSelection: 'visiblePageId'",
                        )
                // No null branch: a JSON null locator fails the ObjectNode check and throws the
                // expected-object error.
                val locator =
                    node.get("locator")?.let {
                        if (it is ObjectNode) {
                            SimpleLocatorData.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "SimpleLocatorData. Actual: $it")
                        }
                    } ?: throw IOException("JsonParser: Property missing when parsing " + "SetContentSelection: 'locator'")
                return SetContentSelection(visiblePageId, locator)
            }
        }
    }

    /**
     * clientX, clientY and scale are written as plain JSON numbers; only animationOptions is
     * optional.
     */
    class ZoomToClientPosition(
        val clientX: Double,
        val clientY: Double,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewZoomToClientPositionRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // The numeric fields are written without validation, so whatever double the instance
            // holds is sent as is.
            generator.writeFieldName("clientX")
            generator.writeNumber(clientX)

            generator.writeFieldName("clientY")
            generator.writeNumber(clientY)

            generator.writeFieldName("scale")
            generator.writeNumber(scale)

            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")

                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToClientPosition {
                // Each number is read with asDouble. A missing key throws, but a present
                // non-numeric value, JSON null included, becomes 0.0. Numeric text such as "1.5"
                // is parsed to 1.5.
                val clientX =
                    node.get("clientX")?.asDouble()
                        ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "ZoomToClientPosition: 'clientX'",
                        )
                val clientY =
                    node.get("clientY")?.asDouble()
                        ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "ZoomToClientPosition: 'clientY'",
                        )
                // scale gets no range check here; any double, zero or negative included, is passed
                // to the constructor.
                val scale =
                    node.get("scale")?.asDouble()
                        ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "ZoomToClientPosition: 'scale'",
                        )
                val animationOptions =
                    node.get("animationOptions")?.let {
                        if (it is ObjectNode) {
                            TransformAnimationOptions.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "TransformAnimationOptions. Actual: $it")
                        }
                    }
                return ZoomToClientPosition(clientX, clientY, scale, animationOptions)
            }
        }
    }

    /**
     * rect is required and options optional. A null options property is left out on write, and
     * only an absent key reads back as null.
     */
    class ZoomToClientRect(
        val rect: Rect,
        val options: TransformRectZoomOptions? = null,
    ) : ViewOutgoingRequest("IViewZoomToClientRectRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("rect")

            generator.writeStartObject()
            rect.serialize(generator)
            generator.writeEndObject()

            // The options field is written only when set, matching the absent-means-null rule in
            // parse.
            if (options != null) {
                generator.writeFieldName("options")

                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToClientRect {
                val rect =
                    node.get("rect")?.let {
                        if (it is ObjectNode) {
                            Rect.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "Rect. Actual: $it")
                        }
                    } ?: throw IOException("JsonParser: Property missing when parsing " + "ZoomToClientRect: 'rect'")
                // An explicit JSON null options value reaches the else branch and throws, so it is
                // not the same as leaving the key out.
                val options =
                    node.get("options")?.let {
                        if (it is ObjectNode) {
                            TransformRectZoomOptions.parse(it)
                        } else {
                            throw IOException(
                                "JsonParser: Expected an object when parsing " + "TransformRectZoomOptions. Actual: $it",
                            )
                        }
                    }
                return ZoomToClientRect(rect, options)
            }
        }
    }

    /**
     * Combines a required nested MouseEngineEventData with a numeric scale and optional animation
     * options.
     */
    class ZoomToEventPosition(
        val eventData: MouseEngineEventData,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewZoomToEventPositionRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Fields are written in the order eventData, scale, animationOptions. parse reads by
            // key, so the order is not needed for reading back.
            generator.writeFieldName("eventData")

            generator.writeStartObject()
            eventData.serialize(generator)
            generator.writeEndObject()

            generator.writeFieldName("scale")
            generator.writeNumber(scale)

            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")

                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToEventPosition {
                // The event data must be an object; its inner fields are checked by
                // MouseEngineEventData.parse.
                val eventData =
                    node.get("eventData")?.let {
                        if (it is ObjectNode) {
                            MouseEngineEventData.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "MouseEngineEventData. Actual: $it")
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "ZoomToEventPosition: 'eventData'",
                    )
                // Same asDouble conversion as ZoomToClientPosition, so a null or non-numeric scale
                // becomes 0.0.
                val scale =
                    node.get("scale")?.asDouble()
                        ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "ZoomToEventPosition: 'scale'",
                        )
                val animationOptions =
                    node.get("animationOptions")?.let {
                        if (it is ObjectNode) {
                            TransformAnimationOptions.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "TransformAnimationOptions. Actual: $it")
                        }
                    }
                return ZoomToEventPosition(eventData, scale, animationOptions)
            }
        }
    }

    /**
     * x and y are Length objects rather than numbers, so each is framed in its own nested object;
     * scale stays a plain double.
     */
    class ZoomToPublicationViewportPosition(
        val x: Length,
        val y: Length,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest("IViewZoomToPublicationViewportPositionRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("x")

            generator.writeStartObject()
            x.serialize(generator)
            generator.writeEndObject()

            generator.writeFieldName("y")

            generator.writeStartObject()
            y.serialize(generator)
            generator.writeEndObject()

            generator.writeFieldName("scale")
            generator.writeNumber(scale)

            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")

                generator.writeStartObject()
                animationOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToPublicationViewportPosition {
                // x and y are parsed separately with the same rules. The missing-property error
                // names which coordinate is absent, while a non-object value only reports Length.
                val x =
                    node.get("x")?.let {
                        if (it is ObjectNode) {
                            Length.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "Length. Actual: $it")
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "ZoomToPublicationViewportPosition: 'x'",
                    )
                val y =
                    node.get("y")?.let {
                        if (it is ObjectNode) {
                            Length.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "Length. Actual: $it")
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "ZoomToPublicationViewportPosition: 'y'",
                    )
                // scale is the only plain number in this request and follows the same asDouble
                // rule as the other zoom requests.
                val scale =
                    node.get("scale")?.asDouble()
                        ?: throw IOException(
                            "JsonParser: Property missing when parsing " + "ZoomToPublicationViewportPosition: 'scale'",
                        )
                val animationOptions =
                    node.get("animationOptions")?.let {
                        if (it is ObjectNode) {
                            TransformAnimationOptions.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "TransformAnimationOptions. Actual: $it")
                        }
                    }
                return ZoomToPublicationViewportPosition(x, y, scale, animationOptions)
            }
        }
    }

    /**
     * All three properties are required, including options, which ZoomToClientRect treats as
     * optional.
     */
    class ZoomToPublicationViewportRect(
        val rect: Rect,
        val unit: LengthUnit,
        val options: TransformRectZoomOptions,
    ) : ViewOutgoingRequest("IViewZoomToPublicationViewportRectRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("rect")

            generator.writeStartObject()
            rect.serialize(generator)
            generator.writeEndObject()

            // unit is written straight after its field name with no object framing, so
            // LengthUnit.serialize must itself write exactly one JSON value, or the generator
            // rejects the next field name.
            generator.writeFieldName("unit")
            unit.serialize(generator)

            generator.writeFieldName("options")

            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToPublicationViewportRect {
                val rect =
                    node.get("rect")?.let {
                        if (it is ObjectNode) {
                            Rect.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing " + "Rect. Actual: $it")
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "ZoomToPublicationViewportRect: 'rect'",
                    )
                // Any present node is passed to LengthUnit.parse without an object check. Checking
                // the node's kind is left to LengthUnit, and only an absent key is rejected here.
                val unit =
                    node.get("unit")?.let {
                        LengthUnit.parse(it)
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "ZoomToPublicationViewportRect: 'unit'",
                    )
                // Unlike ZoomToClientRect, a missing options key throws here rather than giving
                // null.
                val options =
                    node.get("options")?.let {
                        if (it is ObjectNode) {
                            TransformRectZoomOptions.parse(it)
                        } else {
                            throw IOException(
                                "JsonParser: Expected an object when parsing " + "TransformRectZoomOptions. Actual: $it",
                            )
                        }
                    } ?: throw IOException(
                        "JsonParser: Property missing when parsing " + "ZoomToPublicationViewportRect: 'options'",
                    )
                // Built only after rect, unit and options have all parsed, in that order, so the
                // first failing property decides which error is thrown.
                return ZoomToPublicationViewportRect(rect, unit, options)
            }
        }
    }
}
