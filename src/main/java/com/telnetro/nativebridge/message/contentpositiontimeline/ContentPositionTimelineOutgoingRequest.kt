/*
 * Models six outgoing content-position-timeline requests, each addressing a timeline by id plus a
 * location, a content position, a position range or a list of locations. Every subclass rebuilds
 * itself from a Jackson ObjectNode with a companion parse and writes itself back with serialize,
 * using the same field names both ways. Each parse throws IOException when a required key is
 * absent. Locations always pass through the shared private parser, which picks a WebClientLocation
 * subtype from its "type" text. The serialize overrides add fields after super.serialize and open
 * no object for the request itself, but wrap each nested location in its own braces.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

// Picks the WebClientLocation subtype from the node's "type" property.
private fun parseWebClientLocation(node: JsonNode): WebClientLocation {
    // Locations must be JSON objects, so an array, string or number fails here before any property
    // is read.
    if (node !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $node")
    }
    // A missing "type" throws, and any value other than the two listed falls to the else branch
    // and throws too. A JSON null type reads as the text "null" and also lands there.
    return when (val type = node["type"]?.asText() ?: throw IOException("JsonParser: Property missing when parsing WebClientLocation: 'type'")) {
        "LOCATOR" -> WebClientLocation.Locator.parse(node)
        "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(node)
        else -> throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$type'")
    }
}

/**
 * Only forwards the wire type string to NativeBridgeMessage. Each subclass fixes that string to
 * its own constant.
 */
sealed class ContentPositionTimelineOutgoingRequest(
    type: String,
) : NativeBridgeMessage(
    type = type,
) {

    /**
     * Wire form is the inherited fields followed by timelineId and a nested location object.
     */
    class IntersectsLocator(
        val timelineId: Int,
        val location: WebClientLocation,
    ) : ContentPositionTimelineOutgoingRequest(
        type = "IContentPositionTimelineIntersectsLocatorRequest",
    ) {

        companion object {

            /**
             * Reads only this request's fields and never checks "type", so the caller must already
             * have chosen this subclass from it.
             */
            fun parse(node: ObjectNode): IntersectsLocator {
                // asInt converts whatever node is present, so only an absent key throws. A JSON
                // null or non-numeric text becomes 0 under Jackson's asInt rules.
                val timelineId = node["timelineId"]
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'timelineId'")
                // parseWebClientLocation never returns null, so the elvis fires only when the key
                // is absent. A malformed location throws from inside the parser instead.
                val location = node["location"]
                    ?.let { parseWebClientLocation(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'location'")
                return IntersectsLocator(
                    timelineId = timelineId,
                    location = location,
                )
            }

        }

        /**
         * The braces around location.serialize produce "location": {...}, the object shape
         * parseWebClientLocation demands when reading it back.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)

            generator.writeFieldName("location")
            generator.writeStartObject()
            location.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Same fields as IntersectsLocator; only the wire type string differs.
     */
    class FetchTimelineRange(
        val timelineId: Int,
        val location: WebClientLocation,
    ) : ContentPositionTimelineOutgoingRequest(
        type = "IContentPositionTimelineFetchTimelineRangeRequest",
    ) {

        companion object {

            /**
             * Applies the same rules as IntersectsLocator.parse: an absent timelineId or location
             * throws, and a present but non-numeric timelineId becomes 0.
             */
            fun parse(node: ObjectNode): FetchTimelineRange {
                val timelineId = node["timelineId"]
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineId'")
                val location = node["location"]
                    ?.let { parseWebClientLocation(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'location'")
                return FetchTimelineRange(
                    timelineId = timelineId,
                    location = location,
                )
            }

        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)

            generator.writeFieldName("location")
            generator.writeStartObject()
            location.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Addresses content by a plain Int position instead of a location, so no nested object appears
     * on the wire.
     */
    class FetchLocator(
        val timelineId: Int,
        val contentPosition: Int,
    ) : ContentPositionTimelineOutgoingRequest(
        type = "IContentPositionTimelineFetchLocatorRequest",
    ) {

        companion object {

            fun parse(node: ObjectNode): FetchLocator {
                val timelineId = node["timelineId"]
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelineId'")
                // contentPosition follows the same asInt rule as timelineId, so numeric text such
                // as "12" gives 12 and "abc" gives 0.
                val contentPosition = node["contentPosition"]
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'contentPosition'")
                return FetchLocator(
                    timelineId = timelineId,
                    contentPosition = contentPosition,
                )
            }

        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)

            generator.writeFieldName("contentPosition")
            generator.writeNumber(contentPosition)

        }
    }

    /**
     * endPosition is the one nullable field in this file. The key is still required; only its
     * value may be null.
     */
    class FetchLocatorAsRange(
        val timelineId: Int,
        val startPosition: Int,
        val endPosition: Int?,
    ) : ContentPositionTimelineOutgoingRequest(
        type = "IContentPositionTimelineFetchLocatorAsRangeRequest",
    ) {

        companion object {

            fun parse(node: ObjectNode): FetchLocatorAsRange {
                val timelineId = node["timelineId"]
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'timelineId'")
                val startPosition = node["startPosition"]
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'startPosition'")
                // An absent key and a null value are kept apart: {"endPosition":null} gives null,
                // {"endPosition":42} gives 42, and a missing key throws.
                val endPosition = (node["endPosition"]
                    ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'endPosition'"))
                    .let {
                        when {
                            it.isNull -> null
                            else -> it.asInt()
                        }
                    }
                return FetchLocatorAsRange(
                    timelineId = timelineId,
                    startPosition = startPosition,
                    endPosition = endPosition,
                )
            }

        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)

            generator.writeFieldName("startPosition")
            generator.writeNumber(startPosition)

            // Null is written explicitly rather than leaving the key out, because parse rejects a
            // missing endPosition. This way an instance with endPosition = null survives a
            // serialize-then-parse round trip.
            if (endPosition != null) {
                generator.writeFieldName("endPosition")
                generator.writeNumber(endPosition)
            } else {
                generator.writeNullField("endPosition")
            }
        }
    }

    /**
     * Asks about a single location; the plural FetchTimelinePositions carries a list with the same
     * per-item shape.
     */
    class FetchTimelinePosition(
        val timelineId: Int,
        val location: WebClientLocation,
    ) : ContentPositionTimelineOutgoingRequest(
        type = "IContentPositionTimelineFetchTimelinePositionRequest",
    ) {

        companion object {

            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelineId = node["timelineId"]
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelineId'")
                val location = node["location"]
                    ?.let { parseWebClientLocation(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'location'")
                return FetchTimelinePosition(
                    timelineId = timelineId,
                    location = location,
                )
            }

        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)

            generator.writeFieldName("location")
            generator.writeStartObject()
            location.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelinePositions(
        val timelineId: Int,
        val locations: List<WebClientLocation>,
    ) : ContentPositionTimelineOutgoingRequest(
        type = "IContentPositionTimelineFetchTimelinePositionsRequest",
    ) {

        companion object {

            fun parse(node: ObjectNode): FetchTimelinePositions {
                val timelineId = node["timelineId"]
                    ?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePositions: 'timelineId'")
                // JsonNode is iterable, so map parses each array element in order. An empty array
                // yields an empty list, and any element that is not an object throws via
                // parseWebClientLocation.
                val locations = node["locations"]
                    ?.map { parseWebClientLocation(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePositions: 'locations'")

                return FetchTimelinePositions(
                    timelineId = timelineId,
                    locations = locations,
                )
            }

        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)

            generator.writeFieldName("locations")
            generator.writeStartArray()
            // Each item gets its own braces and keeps its list order, so element i of the output
            // is element i of the list that parse rebuilds.
            for (item in locations) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    /**
     * Only delegates to NativeBridgeMessage. Subclasses call it first, so inherited fields come
     * before their own.
     */
    override fun serialize(
        generator: JsonGenerator,
    ) {
        super.serialize(generator)
    }
}
