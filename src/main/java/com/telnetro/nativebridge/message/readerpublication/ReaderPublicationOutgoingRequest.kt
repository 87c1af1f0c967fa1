/*
 * Defines each outgoing reader-publication request as a subclass of one sealed class. Each
 * subclass pairs a fixed message type string with a serialize method and a companion parse method.
 * serialize streams the request's fields through a Jackson JsonGenerator, and parse rebuilds the
 * same request from an ObjectNode. Every serialize first calls the base method and then writes its
 * own fields in a fixed order. It never opens or closes the request object itself, so the caller
 * must already have an object open. parse looks up fields by key. It throws IOException for a
 * missing required key, a node of the wrong kind, or an unknown subtype tag on a location or
 * timeline-options value.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.readingsystem.base.ContentBlockTargetFetchMode
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.ReaderPublicationStorageAreaType
import com.telnetro.readingsystem.engine.SyncMediaAudioRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfContentPositionTimelineOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import app.json.JsonStreamWriter
import java.io.IOException

/**
 * Root of the closed set of request kinds. The type string each subclass passes up goes to
 * NativeBridgeMessage, and because the class is sealed the compiler knows every subclass, so a
 * when over them can be exhaustive.
 */
sealed class ReaderPublicationOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds nothing to the base output. Each subclass calls it first, so whatever the base message
     * writes always comes before that request's own fields.
     */
    public override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Asks for a locator for an href within one publication. baseUrl is nullable, but the key is
     * always present in the JSON and holds null when there is no base URL.
     */
    class EpubFetchLocatorFromHref(val publicationId: Int, val href: String, val baseUrl: String?) : ReaderPublicationOutgoingRequest("IReaderPublicationEpubFetchLocatorFromHrefRequest") {
        /**
         * Writes the base part, then three fields. Like every serialize here, it writes fields
         * into an object the caller has already opened and leaves that object open for the caller
         * to close.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The key names written here must match the keys parse reads below. Renaming only one
            // side breaks the round trip with a missing-property IOException.
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("href")
            generator.writeString(href)
            // Both branches write the baseUrl key, so the output always contains it. parse depends
            // on this, because it treats a missing key as an error but maps a JSON null to a null
            // baseUrl.
            if (baseUrl != null) {
                generator.writeFieldName("baseUrl")
                generator.writeString(baseUrl)
            } else {
                generator.writeNullField("baseUrl")
            }
        }

        companion object {
            /**
             * Rebuilds the request from a node that has already been parsed. Each required key is
             * read with get, which returns null only when the key is absent, and that absence is
             * turned into an IOException naming the request and the key.
             */
            fun parse(node: ObjectNode): EpubFetchLocatorFromHref {
                // asInt converts the value rather than validating it. For example, the text "12"
                // gives 12, while a non-numeric text or a JSON null gives 0, so only a missing key
                // is rejected.
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'publicationId'")).asInt()
                val href = (node.get("href") ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'href'")).asText()
                // Unlike the scalars above, baseUrl is checked for JSON null. get returns a
                // NullNode for an explicit null, and this code maps it to Kotlin null. Calling
                // asText on that node would instead produce the text null.
                val baseUrlNode = node.get("baseUrl") ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'baseUrl'")
                val baseUrl = if (baseUrlNode.isNull()) {
                    null
                } else {
                    baseUrlNode.asText()
                }
                return EpubFetchLocatorFromHref(publicationId, href!!, baseUrl)
            }
        }
    }

    /**
     * Identifies one reader document of a publication by its index. Both fields are plain Ints,
     * written and read as JSON numbers with no range check in this class.
     */
    class FetchContentBlockTree(val publicationId: Int, val readerDocumentIndex: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchContentBlockTreeRequest") {
        public override fun serialize(generator: JsonGenerator) {
            // publicationId is written before readerDocumentIndex. The order only matters to
            // someone reading the stream, because parse looks values up by key.
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(readerDocumentIndex)
        }

        companion object {
            /**
             * Any key order in the input works, since each value is fetched by name. Extra keys
             * the node may carry are ignored.
             */
            fun parse(node: ObjectNode): FetchContentBlockTree {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing FetchContentBlockTree: 'publicationId'")).asInt()
                val readerDocumentIndex = (node.get("readerDocumentIndex") ?: throw IOException("JsonParser: Property missing when parsing FetchContentBlockTree: 'readerDocumentIndex'")).asInt()
                return FetchContentBlockTree(publicationId, readerDocumentIndex)
            }
        }
    }

    /**
     * Has the same two-field payload as FetchContentBlockTree. Only the type string given to the
     * base class tells the two apart on the wire.
     */
    class FetchLocatorForEntireDocument(val publicationId: Int, val readerDocumentIndex: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchLocatorForEntireDocumentRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(readerDocumentIndex)
        }

        companion object {
            /**
             * Both keys are required. If both are missing, the IOException names publicationId,
             * because that key is read first.
             */
            fun parse(node: ObjectNode): FetchLocatorForEntireDocument {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorForEntireDocument: 'publicationId'")).asInt()
                val readerDocumentIndex = (node.get("readerDocumentIndex") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorForEntireDocument: 'readerDocumentIndex'")).asInt()
                return FetchLocatorForEntireDocument(publicationId, readerDocumentIndex)
            }
        }
    }

    /**
     * Addresses a character span inside one content block of one reader document. This class
     * passes all five numbers through unchanged and checks neither their range nor their sign.
     */
    class FetchLocatorFromContentBlock(val publicationId: Int, val readerDocumentIndex: Int, val contentBlockId: Int, val charOffset: Int, val charLength: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchLocatorFromContentBlockRequest") {
        public override fun serialize(generator: JsonGenerator) {
            // Writes the five numbers in declaration order: the publication first, then the
            // document, then the block, then the span's offset and length.
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(readerDocumentIndex)
            generator.writeFieldName("contentBlockId")
            generator.writeNumber(contentBlockId)
            generator.writeFieldName("charOffset")
            generator.writeNumber(charOffset)
            generator.writeFieldName("charLength")
            generator.writeNumber(charLength)
        }

        companion object {
            /**
             * All five keys are mandatory. The first missing one, in the order read below, decides
             * which key the IOException names. Each present value goes through asInt, so a
             * non-numeric value becomes 0 instead of an error.
             */
            fun parse(node: ObjectNode): FetchLocatorFromContentBlock {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromContentBlock: 'publicationId'")).asInt()
                val readerDocumentIndex = (node.get("readerDocumentIndex") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromContentBlock: 'readerDocumentIndex'")).asInt()
                val contentBlockId = (node.get("contentBlockId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromContentBlock: 'contentBlockId'")).asInt()
                val charOffset = (node.get("charOffset") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromContentBlock: 'charOffset'")).asInt()
                val charLength = (node.get("charLength") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromContentBlock: 'charLength'")).asInt()
                return FetchLocatorFromContentBlock(publicationId, readerDocumentIndex, contentBlockId, charOffset, charLength)
            }
        }
    }

    /**
     * Targets a navigation item by its id instead of by document index, so no readerDocumentIndex
     * is sent with it.
     */
    class FetchLocatorFromNavigationItem(val publicationId: Int, val navigationItemId: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchLocatorFromNavigationItemRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("navigationItemId")
            generator.writeNumber(navigationItemId)
        }

        companion object {
            /**
             * Reads the two ids by key, and each missing key gives its own IOException message.
             */
            fun parse(node: ObjectNode): FetchLocatorFromNavigationItem {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromNavigationItem: 'publicationId'")).asInt()
                val navigationItemId = (node.get("navigationItemId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromNavigationItem: 'navigationItemId'")).asInt()
                return FetchLocatorFromNavigationItem(publicationId, navigationItemId)
            }
        }
    }

    /**
     * The first request in this file with nested objects. It carries a tagged WebClientLocation
     * and an options object, and each is written as a JSON object under its own key.
     */
    class FetchNavigationItemReferences(val publicationId: Int, val location: WebClientLocation, val options: FetchNavigationItemReferencesOptions) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchNavigationItemReferencesRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Only the field name of publicationId is written here. Its value comes from the
            // helper call on the next line.
            generator.writeFieldName("publicationId")
            // The helper is expected to write publicationId's number and then open the location
            // object. The writeEndObject after location.serialize closes that object, so the
            // helper call and writeEndObject must stay together as a pair.
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            // location writes only its own fields into the open object. For parse to accept the
            // result, those fields must include the type property that parse dispatches on.
            location.serialize(generator)
            generator.writeEndObject()
            // options uses an explicit field name, start object and end object sequence instead of
            // the helper, because the location object before it is already closed.
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Parses the nested values in the order serialize writes them. Since every lookup is
             * by key, the input's key order does not matter.
             */
            fun parse(node: ObjectNode): FetchNavigationItemReferences {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'location'")
                // Rejects a location that is an array, a scalar or a JSON null before subtype
                // dispatch, because the subtype parsers accept only an ObjectNode.
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                // path, unlike get, never returns null. A location without a type property
                // therefore does not fail on this line; it reaches the else branch below and
                // throws there.
                val locationType = locationNode.path("type").asText()
                // The tag chooses the subtype. For example, a location whose type is LOCATOR goes
                // to Locator.parse and one whose type is NAVIGATION_ITEM goes to
                // NavigationItem.parse. Any other text, including a tag in different letter case,
                // throws.
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                // options is required and must be an object. A JSON null here fails the object
                // check instead of giving null, because the constructor parameter is not nullable.
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'options'")
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesOptions. Actual: $optionsNode")
                }

                // options is passed as a checked ObjectNode, so
                // FetchNavigationItemReferencesOptions.parse receives only objects.
                val options = FetchNavigationItemReferencesOptions.parse(optionsNode)
                return FetchNavigationItemReferences(publicationId, location, options)
            }
        }
    }

    /**
     * Pairs a timeline id with a publication id. timelineId is written first, but parse reads by
     * key, so the order carries no meaning on input.
     */
    class FetchPublicationNavigationWithTimelinePositions(val timelineId: Int, val publicationId: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchPublicationNavigationWithTimelinePositionsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }

        companion object {
            fun parse(node: ObjectNode): FetchPublicationNavigationWithTimelinePositions {
                // Both ids are required. A present value that asInt cannot convert becomes 0
                // rather than an error.
                val timelineId = (node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchPublicationNavigationWithTimelinePositions: 'timelineId'")).asInt()
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing FetchPublicationNavigationWithTimelinePositions: 'publicationId'")).asInt()
                return FetchPublicationNavigationWithTimelinePositions(timelineId, publicationId)
            }
        }
    }

    /**
     * Sends a single location together with its publication. serialize and parse follow the same
     * location pattern as FetchNavigationItemReferences, without the options object.
     */
    class LocationCollapseToEnd(val publicationId: Int, val location: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCollapseToEndRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // After the helper, only location's fields and the closing writeEndObject remain. Any
            // new field added after location must be written after writeEndObject, or it would end
            // up inside the location object.
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCollapseToEnd {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'publicationId'")).asInt()
                // A missing location and a location of the wrong kind give different IOException
                // messages. The first names this request, and the second names WebClientLocation.
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                // Uses the same LOCATOR and NAVIGATION_ITEM dispatch as every other location in
                // this file. A new WebClientLocation subtype must be added to each of these when
                // blocks, because each one throws on any tag it does not list.
                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                return LocationCollapseToEnd(publicationId, location)
            }
        }
    }

    /**
     * Mirrors LocationCollapseToEnd with its own type string. The payload shape and the parsing
     * rules are identical.
     */
    class LocationCollapseToStart(val publicationId: Int, val location: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCollapseToStartRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Requires publicationId and location. The location must be an object with one of the
             * two known type tags.
             */
            fun parse(node: ObjectNode): LocationCollapseToStart {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                return LocationCollapseToStart(publicationId, location)
            }
        }
    }

    /**
     * Carries two locations of the same publication. location is the object opened by the helper,
     * and otherLocation is written afterwards as a second, separately opened object.
     */
    class LocationContains(val publicationId: Int, val location: WebClientLocation, val otherLocation: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationContainsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            // The location object is already closed at this point, so otherLocation starts a new
            // key at the request level, next to publicationId and location.
            generator.writeFieldName("otherLocation")
            generator.writeStartObject()
            otherLocation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Each location is checked and dispatched on its own, so the two can be of different
             * subtypes. For example, a LOCATOR and a NAVIGATION_ITEM together parse without error.
             */
            fun parse(node: ObjectNode): LocationContains {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                // otherLocation is validated only after location has parsed. When both are
                // invalid, the IOException reports the problem with location.
                val otherLocationNode = node.get("otherLocation") ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'otherLocation'")
                if (otherLocationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $otherLocationNode")
                }

                val otherLocationType = otherLocationNode.path("type").asText()
                val otherLocation = when (otherLocationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(otherLocationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(otherLocationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$otherLocationType'")
                    }
                }

                return LocationContains(publicationId, location, otherLocation)
            }
        }
    }

    /**
     * Has the same two-location payload as LocationContains, and only the type string differs. The
     * two locations are told apart by their key names, not by their position in the JSON.
     */
    class LocationCreateRange(val publicationId: Int, val location: WebClientLocation, val otherLocation: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCreateRangeRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocation")
            generator.writeStartObject()
            otherLocation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Parsing follows the same two-location sequence: publicationId, then location with
             * its tag dispatch, then otherLocation with its own tag dispatch.
             */
            fun parse(node: ObjectNode): LocationCreateRange {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                val otherLocationNode = node.get("otherLocation") ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'otherLocation'")
                if (otherLocationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $otherLocationNode")
                }

                val otherLocationType = otherLocationNode.path("type").asText()
                val otherLocation = when (otherLocationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(otherLocationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(otherLocationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$otherLocationType'")
                    }
                }

                return LocationCreateRange(publicationId, location, otherLocation)
            }
        }
    }

    /**
     * Another two-location payload. serialize and parse keep location and otherLocation apart by
     * key, so swapping the constructor arguments also swaps the two objects in the JSON.
     */
    class LocationEquals(val publicationId: Int, val location: WebClientLocation, val otherLocation: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationEqualsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocation")
            generator.writeStartObject()
            otherLocation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Neither location is compared, ordered or normalised here. parse returns the two
             * exactly as they were decoded.
             */
            fun parse(node: ObjectNode): LocationEquals {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                val otherLocationNode = node.get("otherLocation") ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'otherLocation'")
                if (otherLocationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $otherLocationNode")
                }

                val otherLocationType = otherLocationNode.path("type").asText()
                val otherLocation = when (otherLocationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(otherLocationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(otherLocationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$otherLocationType'")
                    }
                }

                return LocationEquals(publicationId, location, otherLocation)
            }
        }
    }

    /**
     * Pairs one location with a ContentBlockTargetFetchMode value.
     */
    class LocationFetchContentBlockTargets(val publicationId: Int, val location: WebClientLocation, val fetchMode: ContentBlockTargetFetchMode) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationFetchContentBlockTargetsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            // fetchMode is written right after its field name with no surrounding object, so its
            // own serialize must write a complete JSON value by itself.
            generator.writeFieldName("fetchMode")
            fetchMode.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): LocationFetchContentBlockTargets {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationFetchContentBlockTargets: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationFetchContentBlockTargets: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                // The fetch mode node is given to ContentBlockTargetFetchMode.parse as a plain
                // JsonNode without an object check. This matches serialize, which writes it
                // without an object wrapper.
                val fetchModeNode = node.get("fetchMode") ?: throw IOException("JsonParser: Property missing when parsing LocationFetchContentBlockTargets: 'fetchMode'")
                val fetchMode = ContentBlockTargetFetchMode.parse(fetchModeNode)
                return LocationFetchContentBlockTargets(publicationId, location, fetchMode)
            }
        }
    }

    /**
     * Sends one location together with its publication. Its shape matches LocationCollapseToEnd,
     * and only the type string differs.
     */
    class LocationFetchReaderDocuments(val publicationId: Int, val location: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationFetchReaderDocumentsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Requires publicationId and a tagged location object, and rejects unknown tags the
             * same way as the other single-location requests.
             */
            fun parse(node: ObjectNode): LocationFetchReaderDocuments {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                return LocationFetchReaderDocuments(publicationId, location)
            }
        }
    }

    /**
     * Another two-location payload. This class sends both locations exactly as passed and does not
     * reorder them.
     */
    class LocationIntersects(val publicationId: Int, val location: WebClientLocation, val otherLocation: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIntersectsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocation")
            generator.writeStartObject()
            otherLocation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * location and otherLocation each go through the object check and the tag dispatch
             * separately, so each can fail on its own.
             */
            fun parse(node: ObjectNode): LocationIntersects {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                val otherLocationNode = node.get("otherLocation") ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'otherLocation'")
                if (otherLocationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $otherLocationNode")
                }

                val otherLocationType = otherLocationNode.path("type").asText()
                val otherLocation = when (otherLocationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(otherLocationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(otherLocationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$otherLocationType'")
                    }
                }

                return LocationIntersects(publicationId, location, otherLocation)
            }
        }
    }

    /**
     * Has the same payload as LocationIntersects with a different type string. The roles of the
     * two locations on the wire are fixed only by the keys location and otherLocation.
     */
    class LocationIsAfter(val publicationId: Int, val location: WebClientLocation, val otherLocation: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIsAfterRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocation")
            generator.writeStartObject()
            otherLocation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Rebuilds both locations by key. If the input uses a tag other than LOCATOR or
             * NAVIGATION_ITEM for either one, parsing throws.
             */
            fun parse(node: ObjectNode): LocationIsAfter {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                val otherLocationNode = node.get("otherLocation") ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'otherLocation'")
                if (otherLocationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $otherLocationNode")
                }

                val otherLocationType = otherLocationNode.path("type").asText()
                val otherLocation = when (otherLocationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(otherLocationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(otherLocationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$otherLocationType'")
                    }
                }

                return LocationIsAfter(publicationId, location, otherLocation)
            }
        }
    }

    /**
     * Has the same two-location payload again, under its own type string.
     */
    class LocationIsBefore(val publicationId: Int, val location: WebClientLocation, val otherLocation: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIsBeforeRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocation")
            generator.writeStartObject()
            otherLocation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * If otherLocation is missing but location is valid, the IOException names
             * otherLocation and this request.
             */
            fun parse(node: ObjectNode): LocationIsBefore {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                val otherLocationNode = node.get("otherLocation") ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'otherLocation'")
                if (otherLocationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $otherLocationNode")
                }

                val otherLocationType = otherLocationNode.path("type").asText()
                val otherLocation = when (otherLocationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(otherLocationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(otherLocationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$otherLocationType'")
                    }
                }

                return LocationIsBefore(publicationId, location, otherLocation)
            }
        }
    }

    /**
     * Sends a single location with its publication, in the same shape as
     * LocationFetchReaderDocuments.
     */
    class LocationTextContent(val publicationId: Int, val location: WebClientLocation) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * The location must be an object tagged LOCATOR or NAVIGATION_ITEM, and otherwise
             * parsing throws.
             */
            fun parse(node: ObjectNode): LocationTextContent {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                return LocationTextContent(publicationId, location)
            }
        }
    }

    /**
     * Adds a textLength count after the location. It is a plain Int, and this class does not bound
     * it.
     */
    class LocationTextContentAfter(val publicationId: Int, val location: WebClientLocation, val textLength: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentAfterRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            // textLength is written after the location object is closed, so it sits at the request
            // level next to publicationId.
            generator.writeFieldName("textLength")
            generator.writeNumber(textLength)
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContentAfter {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                // textLength is read after the location. When both are absent, the IOException
                // names location first. A non-numeric textLength becomes 0 through asInt.
                val textLength = (node.get("textLength") ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'textLength'")).asInt()
                return LocationTextContentAfter(publicationId, location, textLength)
            }
        }
    }

    /**
     * Has the same payload as LocationTextContentAfter, with a location plus a textLength, under
     * its own type string.
     */
    class LocationTextContentBefore(val publicationId: Int, val location: WebClientLocation, val textLength: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentBeforeRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "location")
            location.serialize(generator)
            generator.writeEndObject()
            // Written last and outside the location object, like the textLength in
            // LocationTextContentAfter.
            generator.writeFieldName("textLength")
            generator.writeNumber(textLength)
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContentBefore {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'publicationId'")).asInt()
                val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'location'")
                if (locationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientLocation. Actual: $locationNode")
                }

                val locationType = locationNode.path("type").asText()
                val location = when (locationType) {
                    "LOCATOR" -> WebClientLocation.Locator.parse(locationNode)
                    "NAVIGATION_ITEM" -> WebClientLocation.NavigationItem.parse(locationNode)
                    else -> {
                        throw IOException("JsonParser: Unknown subtype value when parsing WebClientLocation: '$locationType'")
                    }
                }

                // A textLength the receiver cannot interpret still parses, because asInt maps a
                // non-numeric value to 0 and only a missing key throws.
                val textLength = (node.get("textLength") ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'textLength'")).asInt()
                return LocationTextContentBefore(publicationId, location, textLength)
            }
        }
    }

    /**
     * The smallest payload in this file: only the publication id.
     */
    class Navigation(val publicationId: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationNavigationRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }

        companion object {
            fun parse(node: ObjectNode): Navigation {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationId'")).asInt()
                return Navigation(publicationId)
            }
        }
    }

    /**
     * The only request here keyed by streamId instead of publicationId. It carries no other field.
     */
    class ResourceStreamNext(val streamId: Int) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamNextRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("streamId")
            generator.writeNumber(streamId)
        }

        companion object {
            fun parse(node: ObjectNode): ResourceStreamNext {
                // streamId is required. As with the other ids, asInt turns a non-numeric value
                // into 0.
                val streamId = (node.get("streamId") ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'streamId'")).asInt()
                return ResourceStreamNext(streamId)
            }
        }
    }

    /**
     * debugInvalidSizeDelta defaults to 0 in the constructor. It is the only field in this file
     * that parse also treats as optional, so callers may leave it out on both sides.
     */
    class ResourceStreamStart(val publicationId: Int, val resourceUrl: String, val debugInvalidSizeDelta: Int = 0) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamStartRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("resourceUrl")
            generator.writeString(resourceUrl)
            // Written even when it holds the default 0, so the output always contains three
            // request fields.
            generator.writeFieldName("debugInvalidSizeDelta")
            generator.writeNumber(debugInvalidSizeDelta)
        }

        companion object {
            fun parse(node: ObjectNode): ResourceStreamStart {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'publicationId'")).asInt()
                // resourceUrl is required. A JSON null here becomes the text null through asText
                // instead of an error.
                val resourceUrl = (node.get("resourceUrl") ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'resourceUrl'")).asText()
                // The ?. and ?: pair means a missing key gives 0 instead of an IOException. A JSON
                // null also gives 0, because asInt on a NullNode returns 0.
                val debugInvalidSizeDelta = node.get("debugInvalidSizeDelta")?.asInt() ?: 0
                return ResourceStreamStart(publicationId, resourceUrl!!, debugInvalidSizeDelta)
            }
        }
    }

    /**
     * Requests a sync-media timeline over a list of reader documents. defaultAudioRendererOptions
     * is nullable, but like baseUrl above it is always present on the wire.
     */
    class CreateEpubSyncMediaTimeline(val syncMediaTimelineId: Int, val publicationId: Int, val readerDocumentIndexes: List<Int>, val defaultAudioRendererOptions: SyncMediaAudioRendererOptions?) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateEpubSyncMediaTimelineRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            // The indexes are written as a JSON array of numbers in list order. For example,
            // listOf(2, 4) becomes [2,4], and an empty list gives an empty array.
            generator.writeStartArray()
            readerDocumentIndexes.forEach { generator.writeNumber(it) }
            generator.writeEndArray()
            // A null value is written as an explicit JSON null, which parse maps back to null. A
            // non-null value is wrapped in its own object, so its serialize writes only fields.
            if (defaultAudioRendererOptions != null) {
                generator.writeFieldName("defaultAudioRendererOptions")
                generator.writeStartObject()
                defaultAudioRendererOptions.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("defaultAudioRendererOptions")
            }
        }

        companion object {
            fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {
                val syncMediaTimelineId = (node.get("syncMediaTimelineId") ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineId'")).asInt()
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'publicationId'")).asInt()
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes") ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'readerDocumentIndexes'")
                // JsonNode is iterable, so map walks the array's elements. For example, [2,4]
                // gives listOf(2, 4). A scalar node has no elements and gives an empty list, and
                // each element goes through asInt, so a non-numeric element becomes 0.
                val readerDocumentIndexes = readerDocumentIndexesNode.map { it.asInt() }
                // The key is required even though the value may be null. A request without the key
                // is rejected, while one with an explicit null is accepted.
                val defaultAudioRendererOptionsNode = node.get("defaultAudioRendererOptions") ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'defaultAudioRendererOptions'")
                val defaultAudioRendererOptions = if (defaultAudioRendererOptionsNode.isNull()) {
                    null
                } else {
                    // The node has to be an object only after the null check. A JSON null is
                    // therefore accepted, while an array or a number is rejected.
                    if (defaultAudioRendererOptionsNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaAudioRendererOptions. Actual: $defaultAudioRendererOptionsNode")
                    }

                    SyncMediaAudioRendererOptions.parse(defaultAudioRendererOptionsNode)
                }

                return CreateEpubSyncMediaTimeline(syncMediaTimelineId, publicationId, readerDocumentIndexes, defaultAudioRendererOptions)
            }
        }
    }

    /**
     * options is both nullable and optional. It is null by default, left out of the JSON when
     * null, and read back as null when the key is missing.
     */
    class CreateEpubContentPositionTimeline(val timelineId: Int, val publicationId: Int, val readerDocumentIndexes: List<Int>, val options: EpubContentPositionTimelineOptions? = null) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateEpubContentPositionTimelineRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            readerDocumentIndexes.forEach { generator.writeNumber(it) }
            generator.writeEndArray()
            // There is no else branch, unlike the fields above that write null. A request without
            // options therefore produces no options key at all.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            fun parse(node: ObjectNode): CreateEpubContentPositionTimeline {
                val timelineId = (node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'timelineId'")).asInt()
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'publicationId'")).asInt()
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes") ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'readerDocumentIndexes'")
                val readerDocumentIndexes = readerDocumentIndexesNode.map { it.asInt() }
                // A plain get without a throw. Absence is allowed here, unlike for every required
                // field, and only a null return from get leads to null options.
                val optionsNode = node.get("options")
                val options = if (optionsNode == null) {
                    null
                } else {
                    // An explicit JSON null is not null from get but a NullNode. It fails this
                    // object check and throws instead of giving null options.
                    if (optionsNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing EpubContentPositionTimelineOptions. Actual: $optionsNode")
                    }

                    // The unit property chooses the options subtype. For example, options with
                    // unit PAGES go to Pages.parse, and CHARACTERS, WORDS and DOCUMENTS go to the
                    // parsers with the same names. Any other unit throws.
                    val unit = optionsNode.get("unit").asText()
                    when (unit) {
                        "PAGES" -> EpubContentPositionTimelineOptions.Pages.parse(optionsNode)
                        "CHARACTERS" -> EpubContentPositionTimelineOptions.Characters.parse(optionsNode)
                        "WORDS" -> EpubContentPositionTimelineOptions.Words.parse(optionsNode)
                        "DOCUMENTS" -> EpubContentPositionTimelineOptions.Documents.parse(optionsNode)
                        else -> {
                            throw IOException("JsonParser: Unknown subtype value when parsing EpubContentPositionTimelineOptions: '$unit'")
                        }
                    }
                }

                return CreateEpubContentPositionTimeline(timelineId, publicationId, readerDocumentIndexes, options)
            }
        }
    }

    /**
     * The largest request here. It has seven fields, annotationLayerId is the only nullable one,
     * and it carries two required option objects.
     */
    class CreateTtsSyncMediaTimeline(val syncMediaTimelineId: Int, val publicationId: Int, val readerDocumentIndexes: List<Int>, val ttsSynthesizerId: Int, val annotationLayerId: Int?, val ttsRendererOptions: SyncMediaTtsContentBlockRendererOptions, val contentTransformationOptions: SyncMediaTtsTimelineContentTransformationOptions) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateTtsSyncMediaTimelineRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            readerDocumentIndexes.forEach { generator.writeNumber(it) }
            generator.writeEndArray()
            // ttsSynthesizerId is written as a number between the index array and
            // annotationLayerId.
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            // annotationLayerId is always written, either as a number or as null. This matches
            // parse's rule that the key is required but may hold null.
            if (annotationLayerId != null) {
                generator.writeFieldName("annotationLayerId")
                generator.writeNumber(annotationLayerId)
            } else {
                generator.writeNullField("annotationLayerId")
            }
            // Both option objects are non-null, and each is always wrapped in its own object under
            // its key.
            generator.writeFieldName("ttsRendererOptions")
            generator.writeStartObject()
            ttsRendererOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("contentTransformationOptions")
            generator.writeStartObject()
            contentTransformationOptions.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {
                val syncMediaTimelineId = (node.get("syncMediaTimelineId") ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineId'")).asInt()
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'publicationId'")).asInt()
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes") ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'readerDocumentIndexes'")
                // Same array handling as the other timeline requests. For example, [0,1,2] gives
                // listOf(0, 1, 2).
                val readerDocumentIndexes = readerDocumentIndexesNode.map { it.asInt() }
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'ttsSynthesizerId'")).asInt()
                // A missing key throws, an explicit null gives null, and any other value goes
                // through asInt. For example, 7 gives 7.
                val annotationLayerIdNode = node.get("annotationLayerId") ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'annotationLayerId'")
                val annotationLayerId = if (annotationLayerIdNode.isNull()) {
                    null
                } else {
                    annotationLayerIdNode.asInt()
                }

                // The two option nodes are checked as objects one after the other. When both are
                // wrong, the renderer options are reported first.
                val ttsRendererOptionsNode = node.get("ttsRendererOptions") ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'ttsRendererOptions'")
                if (ttsRendererOptionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsContentBlockRendererOptions. Actual: $ttsRendererOptionsNode")
                }

                val ttsRendererOptions = SyncMediaTtsContentBlockRendererOptions.parse(ttsRendererOptionsNode)
                val contentTransformationOptionsNode = node.get("contentTransformationOptions") ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'contentTransformationOptions'")
                if (contentTransformationOptionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsTimelineContentTransformationOptions. Actual: $contentTransformationOptionsNode")
                }

                // contentTransformationOptions is parsed from a checked ObjectNode, the same way
                // as the renderer options above.
                val contentTransformationOptions = SyncMediaTtsTimelineContentTransformationOptions.parse(contentTransformationOptionsNode)
                return CreateTtsSyncMediaTimeline(syncMediaTimelineId, publicationId, readerDocumentIndexes, ttsSynthesizerId, annotationLayerId, ttsRendererOptions, contentTransformationOptions)
            }
        }
    }

    /**
     * Has the same shape as CreateEpubContentPositionTimeline, but its options are
     * PdfContentPositionTimelineOptions, which accepts only two units.
     */
    class CreatePdfContentPositionTimeline(val timelineId: Int, val publicationId: Int, val readerDocumentIndexes: List<Int>, val options: PdfContentPositionTimelineOptions? = null) : ReaderPublicationOutgoingRequest("IReaderPublicationCreatePdfContentPositionTimelineRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            readerDocumentIndexes.forEach { generator.writeNumber(it) }
            generator.writeEndArray()
            // As in the EPUB variant, null options leave out the key entirely instead of writing a
            // JSON null.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            fun parse(node: ObjectNode): CreatePdfContentPositionTimeline {
                val timelineId = (node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'timelineId'")).asInt()
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'publicationId'")).asInt()
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes") ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'readerDocumentIndexes'")
                val readerDocumentIndexes = readerDocumentIndexesNode.map { it.asInt() }
                // Same optional handling as the EPUB variant: a missing key gives null options,
                // and a JSON null throws in the object check below.
                val optionsNode = node.get("options")
                val options = if (optionsNode == null) {
                    null
                } else {
                    if (optionsNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PdfContentPositionTimelineOptions. Actual: $optionsNode")
                    }

                    // Only DOCUMENTS and PAGES are accepted. A unit such as WORDS or CHARACTERS,
                    // which the EPUB variant accepts, falls to the else branch here and throws.
                    val unit = optionsNode.get("unit").asText()
                    when (unit) {
                        "DOCUMENTS" -> PdfContentPositionTimelineOptions.Documents.parse(optionsNode)
                        "PAGES" -> PdfContentPositionTimelineOptions.Pages.parse(optionsNode)
                        else -> {
                            throw IOException("JsonParser: Unknown subtype value when parsing PdfContentPositionTimelineOptions: '$unit'")
                        }
                    }
                }

                return CreatePdfContentPositionTimeline(timelineId, publicationId, readerDocumentIndexes, options)
            }
        }
    }

    /**
     * Carries a storage area type, a list of storage entries and a boolean flag for one
     * publication.
     */
    class StorageSetItems(val publicationId: Int, val storageAreaType: ReaderPublicationStorageAreaType, val items: List<ReaderPublicationStorageEntry>, val emitStorageChangedEngineEvent: Boolean) : ReaderPublicationOutgoingRequest("IReaderPublicationStorageSetItemsNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            // Like fetchMode, storageAreaType is written bare after its field name, so its own
            // serialize must write the whole value.
            generator.writeFieldName("storageAreaType")
            storageAreaType.serialize(generator)
            generator.writeFieldName("items")
            generator.writeStartArray()
            // Each entry gets its own object wrapper here, so the entry's serialize writes only
            // fields. An empty list gives an empty items array.
            items.forEach {
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
            generator.writeFieldName("emitStorageChangedEngineEvent")
            // The flag is written last as a JSON boolean.
            generator.writeBoolean(emitStorageChangedEngineEvent)
        }

        companion object {
            fun parse(node: ObjectNode): StorageSetItems {
                val publicationId = (node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing StorageSetItems: 'publicationId'")).asInt()
                val storageAreaTypeNode = node.get("storageAreaType") ?: throw IOException("JsonParser: Property missing when parsing StorageSetItems: 'storageAreaType'")
                // Parsed from the raw node without an object check, which matches the bare write
                // in serialize.
                val storageAreaType = ReaderPublicationStorageAreaType.parse(storageAreaTypeNode)
                val itemsNode = node.get("items") ?: throw IOException("JsonParser: Property missing when parsing StorageSetItems: 'items'")
                // Every array element must be an object. The first non-object element stops the
                // whole parse with an IOException, so no partial item list is ever returned.
                val items = itemsNode.map {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationStorageEntry. Actual: $it")
                    }

                    ReaderPublicationStorageEntry.parse(it)
                }

                // asBoolean converts the value rather than checking it. A JSON true gives true,
                // the text "true" also gives true, and a JSON null gives false, so only a missing
                // key fails.
                val emitStorageChangedEngineEvent = (node.get("emitStorageChangedEngineEvent") ?: throw IOException("JsonParser: Property missing when parsing StorageSetItems: 'emitStorageChangedEngineEvent'")).asBoolean()
                return StorageSetItems(publicationId, storageAreaType, items, emitStorageChangedEngineEvent)
            }
        }
    }
}
