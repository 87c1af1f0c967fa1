/*
 * Models the replies that arrive over the native bridge for content position timeline requests, as
 * a closed family of messages that each pass a fixed type string to NativeBridgeMessage. Each
 * subtype pairs a companion parse with a serialize override. The parse reads the payload from a
 * Jackson ObjectNode and throws IOException when a required property is absent. The override first
 * lets the base class write its output and then appends its own fields. Nested values such as
 * locators, ranges and per-item position results are handed to their own parse and serialize, and
 * the parent wraps them in start and end object calls.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.telnetro.core.base.IntegerRange
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The private constructor on a sealed class means only the subtypes nested here can exist, so a
 * when over this type can cover every case without an else branch.
 */
internal sealed class ContentPositionTimelineIncomingResponse private constructor(
    type: String,
) : NativeBridgeMessage(type = type) {
    /**
     * Adds nothing beyond the base output, but every subtype calls it first, so the base fields
     * always come before the subtype's own fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchLocator(
        val locator: SimpleLocatorData,
    ) : ContentPositionTimelineIncomingResponse(type = "IContentPositionTimelineFetchLocatorResponse") {
        companion object {
            /**
             * An absent locator gives the missing-property message. An explicit JSON null comes
             * back from get as a null node rather than Kotlin null, so it fails the object check
             * instead and reports "Actual: null".
             */
            fun parse(node: ObjectNode): FetchLocator {
                val locatorProperty =
                    node.get("locator") ?: throw IOException(
                        "JsonParser: Property missing when parsing FetchLocator: 'locator'",
                    )

                if (locatorProperty !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorProperty")
                }

                val locator: SimpleLocatorData = SimpleLocatorData.parse(locatorProperty)

                return FetchLocator(locator = locator)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator")
            // The locator's serialize writes only fields, so the object braces have to be opened
            // and closed here.
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchLocatorAsRange(
        val locator: SimpleLocatorData,
    ) : ContentPositionTimelineIncomingResponse(type = "IContentPositionTimelineFetchLocatorAsRangeResponse") {
        companion object {
            /**
             * Parses exactly like FetchLocator; the two differ only in the type string they carry.
             */
            fun parse(node: ObjectNode): FetchLocatorAsRange {
                val locatorProperty =
                    node.get("locator") ?: throw IOException(
                        "JsonParser: Property missing when parsing FetchLocatorAsRange: 'locator'",
                    )

                if (locatorProperty !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorProperty")
                }

                val locator: SimpleLocatorData = SimpleLocatorData.parse(locatorProperty)

                return FetchLocatorAsRange(locator = locator)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator")
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelinePosition(
        val timelinePosition: Int,
    ) : ContentPositionTimelineIncomingResponse(type = "IContentPositionTimelineFetchTimelinePositionResponse") {
        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                // Only a fully absent property throws here. Jackson's asInt coerces other values:
                // "12" gives 12, while "abc", true-less text or an explicit null give 0.
                val timelinePosition: Int =
                    node.get("timelinePosition")?.asInt() ?: throw IOException(
                        "JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePosition'",
                    )

                return FetchTimelinePosition(timelinePosition = timelinePosition)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelinePosition")
            generator.writeNumber(this.timelinePosition)
        }
    }

    class FetchTimelinePositions(
        val items: List<ContentPositionTimelinePositionResult>,
    ) : ContentPositionTimelineIncomingResponse(type = "IContentPositionTimelineFetchTimelinePositionsResponse") {
        companion object {
            fun parse(node: ObjectNode): FetchTimelinePositions {
                val itemsProperty =
                    node.get("items") ?: throw IOException(
                        "JsonParser: Property missing when parsing FetchTimelinePositions: 'items'",
                    )

                // Elements are mapped in order, and the first non-object element aborts the whole
                // parse. A scalar items value has no elements, so it yields an empty list rather
                // than an error.
                val items: List<ContentPositionTimelinePositionResult> =
                    itemsProperty.map {
                        if (it !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing ContentPositionTimelinePositionResult. Actual: $it")
                        }

                        // The type discriminator picks the result subtype. For example,
                        // {"type":"error",...} goes to Error.parse, and any value other than
                        // success or error throws.
                        val nodeType: String = it.get("type").asText()

                        when (nodeType) {
                            "success" -> ContentPositionTimelinePositionResult.Success.parse(it)
                            "error" -> ContentPositionTimelinePositionResult.Error.parse(it)
                            else -> throw IOException(
                                "JsonParser: Unknown subtype value when parsing ContentPositionTimelinePositionResult: '$nodeType'",
                            )
                        }
                    }

                return FetchTimelinePositions(items = items)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("items")
            // Writes a JSON array with one object per result, in list order; an empty list becomes
            // [].
            generator.writeStartArray()
            this.items.forEach {
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    class FetchTimelineRange(
        val timelineRange: IntegerRange,
    ) : ContentPositionTimelineIncomingResponse(type = "IContentPositionTimelineFetchTimelineRangeResponse") {
        companion object {
            fun parse(node: ObjectNode): FetchTimelineRange {
                val timelineRangeProperty =
                    node.get("timelineRange") ?: throw IOException(
                        "JsonParser: Property missing when parsing FetchTimelineRange: 'timelineRange'",
                    )

                // The range must be a JSON object because IntegerRange.parse takes an ObjectNode.
                if (timelineRangeProperty !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing IntegerRange. Actual: $timelineRangeProperty")
                }

                val timelineRange: IntegerRange = IntegerRange.parse(timelineRangeProperty)

                return FetchTimelineRange(timelineRange = timelineRange)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineRange")
            generator.writeStartObject()
            this.timelineRange.serialize(generator)
            generator.writeEndObject()
        }
    }

    class IntersectsLocator(
        val result: Boolean,
    ) : ContentPositionTimelineIncomingResponse(type = "IContentPositionTimelineIntersectsLocatorResponse") {
        companion object {
            fun parse(node: ObjectNode): IntersectsLocator {
                // As with asInt, only absence throws. Jackson's asBoolean turns the text "true"
                // into true and most other non-boolean values, such as "yes", into false.
                val result: Boolean =
                    node.get("result")?.asBoolean() ?: throw IOException(
                        "JsonParser: Property missing when parsing IntersectsLocator: 'result'",
                    )

                return IntersectsLocator(result = result)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            // Written as a JSON boolean literal, so a later parse reads back the same value.
            generator.writeBoolean(this.result)
        }
    }
}
