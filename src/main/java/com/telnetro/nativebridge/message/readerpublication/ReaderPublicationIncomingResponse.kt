/*
 * Models the replies the WebClient sends back to Native for reader-publication requests. Each
 * reply is a subclass of one sealed message type, and each subclass passes a fixed type string to
 * NativeBridgeMessage. Every subclass pairs a serialize method with a companion parse. Serialize
 * lets the base write first, then appends the subclass's own fields to the current JSON object.
 * Parse rebuilds the same subclass from an ObjectNode: a missing key throws IOException, and a
 * nested object value must be an ObjectNode before it reaches the nested type's parse. Keys not
 * read by a parse are ignored, and scalar values are coerced by Jackson's asInt/asBoolean/asText
 * rather than type-checked.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ContentBlockData
import com.telnetro.readingsystem.base.ContentBlockTargetData
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.WebClientFetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.WebClientReaderPublicationNavigationData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** Represents a response message received from the WebClient to a message originating from Native. */
sealed class ReaderPublicationIncomingResponse(type: String) : NativeBridgeMessage(type) {

    /**
     * This method only forwards to NativeBridgeMessage.serialize. Each subclass calls
     * super.serialize before writing its own fields, so whatever the base emits always comes
     * before the subclass fields in the output. This method neither opens nor closes the enclosing
     * JSON object; the caller owns those braces.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * This class carries four values. size and base64 are nullable, and both directions keep a
     * null as an explicit JSON null rather than dropping the key. That matters because parse
     * throws when any of the four keys is absent.
     */
    class ResourceStreamStart(
        val streamId: Int,
        val size: Long?,
        val done: Boolean,
        val base64: String?,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamStartResponse") {

        /**
         * The fields are written in the order streamId, size, done, base64, after the base output.
         * Each writeFieldName plus write-value pair adds one key/value entry to the object the
         * caller already opened.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("streamId")
            generator.writeNumber(streamId)

            // Copying the property into a local lets the null check smart-cast it to Long, which
            // writeNumber needs.
            val sizeVal = this.size
            if (sizeVal != null) {
                generator.writeFieldName("size")
                generator.writeNumber(sizeVal)
            } else {
                // A null size becomes "size": null instead of being left out. Omitting it would
                // make this message unreadable by its own parse, which requires the key.
                generator.writeNullField("size")
            }

            generator.writeFieldName("done")
            generator.writeBoolean(done)

            val base64VAl = this.base64
            if (base64VAl != null) {
                generator.writeFieldName("base64")
                generator.writeString(base64VAl)
            } else {
                // This follows the same rule as size: a null chunk still writes the base64 key,
                // with a JSON null value.
                generator.writeNullField("base64")
            }
        }

        companion object {
            /**
             * The keys are checked in field order, and the first missing one throws an IOException
             * that names it. For example, a node lacking both streamId and done reports streamId.
             * The locals start as nullable so that each can be filled in one step at a time.
             */
            fun parse(node: ObjectNode): ResourceStreamStart {
                var streamId: Int? = null
                val streamIdNode = node.get("streamId")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'streamId'")
                // asInt coerces rather than validates. A number 7 gives 7, the text "7" gives 7,
                // and a JSON null or non-numeric text gives 0. A present but wrongly typed
                // streamId therefore becomes 0 without an error.
                streamId = streamIdNode.asInt()

                var size: Long? = null
                val sizeNode = node.get("size")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'size'")
                // A JSON null node is a real node, not Kotlin null, so it passes the missing-key
                // check above. This isNull test is what turns it into a null size. A value of 1024
                // becomes 1024L.
                if (!sizeNode.isNull) {
                    size = sizeNode.asLong()
                }

                var done: Boolean? = null
                val doneNode = node.get("done")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'done'")
                // asBoolean gives false for a JSON null, for zero and for text other than "true".
                // A true literal, the text "true" or a non-zero number gives true.
                done = doneNode.asBoolean()

                var base64: String? = null
                val base64Node = node.get("base64")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'base64'")
                if (!base64Node.isNull) {
                    // The isNull check keeps a JSON null from reaching asText, which would
                    // otherwise return the four-letter text "null" as chunk data.
                    base64 = base64Node.asText()
                }

                // Every path that reaches this point has assigned a non-null streamId and done.
                // Kotlin therefore smart-casts those nullable locals to the non-null constructor
                // parameters.
                return ResourceStreamStart(
                    streamId = streamId,
                    size = size,
                    done = done,
                    base64 = base64,
                )
            }
        }

    }

    /**
     * This is a follow-up chunk reply with the same done/base64 pair as ResourceStreamStart. It
     * has no streamId or size, so nothing in this payload names the stream it belongs to.
     */
    class ResourceStreamNext(
        val done: Boolean,
        val base64: String?,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamNextResponse") {

        /**
         * The fields are written in the order done, then base64. A null base64 is written as an
         * explicit JSON null so that parse finds the key.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("done")
            generator.writeBoolean(done)

            val base64VAl = this.base64
            if (base64VAl != null) {
                generator.writeFieldName("base64")
                generator.writeString(base64VAl)
            } else {
                generator.writeNullField("base64")
            }
        }

        companion object {
            /**
             * Both keys must be present even when base64 is null. A node holding only done throws
             * an IOException naming base64.
             */
            fun parse(node: ObjectNode): ResourceStreamNext {
                var done: Boolean? = null
                val doneNode = node.get("done")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'done'")
                done = doneNode.asBoolean()

                var base64: String? = null
                val base64Node = node.get("base64")
                    ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'base64'")
                if (!base64Node.isNull) {
                    base64 = base64Node.asText()
                }

                return ResourceStreamNext(
                    done = done,
                    base64 = base64,
                )
            }
        }

    }

    /**
     * This reply wraps one WebClientReaderPublicationNavigationData under the key
     * publicationNavigation.
     */
    class Navigation(
        val publicationNavigation: WebClientReaderPublicationNavigationData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationNavigationResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // The braces around the nested data are written here, so
            // WebClientReaderPublicationNavigationData.serialize is expected to emit only field
            // entries. Dropping writeStartObject would spill those fields into this message's own
            // object.
            generator.writeFieldName("publicationNavigation")
            generator.writeStartObject()
            publicationNavigation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * The nested value must be an ObjectNode, because the nested parse accepts only that
             * type. An array, a string or a JSON null under publicationNavigation throws an
             * IOException that includes the offending node's text.
             */
            fun parse(node: ObjectNode): Navigation {
                var publicationNavigation: WebClientReaderPublicationNavigationData? = null
                val publicationNavigationNode = node.get("publicationNavigation")
                    ?: throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationNavigation'")
                // The is-check both rejects non-objects and smart-casts the node to ObjectNode for
                // the nested parse.
                if (publicationNavigationNode is ObjectNode) {
                    publicationNavigation =
                        WebClientReaderPublicationNavigationData.parse(publicationNavigationNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing WebClientReaderPublicationNavigationData. Actual: ${publicationNavigationNode}")
                }

                // Execution reaches here only through the if branch, since the else always throws.
                // That is why the nullable local can be passed as non-null.
                return Navigation(
                    publicationNavigation = publicationNavigation,
                )
            }
        }

    }

    /**
     * This reply returns one SimpleLocatorData under the key result. LocationCollapseToEnd,
     * LocationCreateRange and EpubFetchLocatorFromHref use the identical layout and code.
     */
    class LocationCollapseToStart(
        val result: SimpleLocatorData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCollapseToStartResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            // SimpleLocatorData.serialize is called between braces opened and closed here, so it
            // writes only the locator's fields.
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCollapseToStart {
                var result: SimpleLocatorData? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'result'")
                // A result that is not a JSON object, including a JSON null, throws before
                // SimpleLocatorData.parse is called.
                if (resultNode is ObjectNode) {
                    result = SimpleLocatorData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${resultNode}")
                }

                return LocationCollapseToStart(
                    result = result,
                )
            }
        }

    }

    /**
     * This class has the same payload as LocationCollapseToStart; only the type string passed to
     * the base differs. The two cannot be told apart by their fields alone.
     */
    class LocationCollapseToEnd(
        val result: SimpleLocatorData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCollapseToEndResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCollapseToEnd {
                var result: SimpleLocatorData? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'result'")
                // The object check matches LocationCollapseToStart: an array or null result throws
                // and includes the node's text.
                if (resultNode is ObjectNode) {
                    result = SimpleLocatorData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${resultNode}")
                }

                return LocationCollapseToEnd(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a single Boolean under the key result. LocationEquals,
     * LocationIntersects, LocationIsAfter and LocationIsBefore share this exact layout.
     */
    class LocationContains(
        val result: Boolean,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationContainsResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // A Boolean is written as a bare JSON value, not wrapped in an object, unlike the
            // locator replies.
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationContains {
                var result: Boolean? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'result'")
                // A present but null or non-boolean result is coerced by asBoolean rather than
                // rejected. Null gives false, 1 gives true and the text "true" gives true.
                result = resultNode.asBoolean()

                return LocationContains(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a SimpleLocatorData under result, read and written exactly like
     * LocationCollapseToStart.
     */
    class LocationCreateRange(
        val result: SimpleLocatorData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCreateRangeResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCreateRange {
                var result: SimpleLocatorData? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'result'")
                // The result must be a JSON object; anything else throws, so no partially built
                // locator is returned.
                if (resultNode is ObjectNode) {
                    result = SimpleLocatorData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${resultNode}")
                }

                return LocationCreateRange(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a Boolean under result, with the same coercion and missing-key rules as
     * LocationContains.
     */
    class LocationEquals(
        val result: Boolean,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationEqualsResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationEquals {
                var result: Boolean? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'result'")
                // A missing result throws, but a result of "false" as text or of 0 silently gives
                // false.
                result = resultNode.asBoolean()

                return LocationEquals(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a list of ContentBlockTargetData objects under the key
     * contentBlockTargets. The list order is kept as received.
     */
    class LocationFetchContentBlockTargets(
        val contentBlockTargets: List<ContentBlockTargetData>,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationFetchContentBlockTargetsResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("contentBlockTargets")
            // Each element gets its own pair of braces inside one array, so
            // ContentBlockTargetData.serialize writes only fields. An empty list writes [].
            generator.writeStartArray()
            this.contentBlockTargets.forEach { contentBlockTarget ->
                generator.writeStartObject()
                contentBlockTarget.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): LocationFetchContentBlockTargets {
                var contentBlockTargets: List<ContentBlockTargetData>? = null
                val contentBlockTargetsNode = node.get("contentBlockTargets")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationFetchContentBlockTargets: 'contentBlockTargets'")
                // The list is built as a mutable list but stored through the read-only List type
                // of the constructor parameter.
                contentBlockTargets = mutableListOf<ContentBlockTargetData>()
                // Iterating a JsonNode walks array elements. On an object node it walks the field
                // values, and on a scalar or JSON null it yields nothing. A "contentBlockTargets":
                // null therefore parses as an empty list instead of failing.
                contentBlockTargetsNode.forEach { currentNode ->
                    if (currentNode is ObjectNode) {
                        contentBlockTargets.add(ContentBlockTargetData.parse(currentNode))
                    } else {
                        // A single non-object element aborts the whole parse, and no partial list
                        // is returned. For [{...}, 5], the first element is parsed and then 5
                        // throws.
                        throw IOException("JsonParser: Expected an object when parsing ContentBlockTargetData. Actual: ${currentNode}")
                    }
                }

                return LocationFetchContentBlockTargets(
                    contentBlockTargets = contentBlockTargets,
                )
            }
        }

    }

    /**
     * This reply carries a list of Int values under the key readerDocumentIndexes.
     */
    class LocationFetchReaderDocuments(
        val readerDocumentIndexes: List<Int>,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationFetchReaderDocumentsResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            // Numbers are written bare into the array, with no per-element braces, unlike the
            // object lists in this file.
            this.readerDocumentIndexes.forEach { readerDocumentIndex ->
                generator.writeNumber(readerDocumentIndex)
            }
            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): LocationFetchReaderDocuments {
                var readerDocumentIndexes: List<Int>? = null
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'readerDocumentIndexes'")
                readerDocumentIndexes = mutableListOf<Int>()
                // Each element goes through asInt without a type check. For example, [0, "2",
                // null, 1.9] becomes [0, 2, 0, 1], with the fraction truncated.
                readerDocumentIndexesNode.forEach { currentNode ->
                    readerDocumentIndexes.add(currentNode.asInt())
                }

                return LocationFetchReaderDocuments(
                    readerDocumentIndexes = readerDocumentIndexes,
                )
            }
        }

    }

    /**
     * This reply carries a Boolean under result, with the same layout and coercion as
     * LocationContains.
     */
    class LocationIntersects(
        val result: Boolean,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIntersectsResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIntersects {
                var result: Boolean? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'result'")
                // A present JSON null yields false here rather than an error.
                result = resultNode.asBoolean()

                return LocationIntersects(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a Boolean under result, with the same layout and coercion as
     * LocationContains.
     */
    class LocationIsAfter(
        val result: Boolean,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIsAfterResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIsAfter {
                var result: Boolean? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'result'")
                // A missing key throws an IOException naming LocationIsAfter, while a wrongly
                // typed value is coerced.
                result = resultNode.asBoolean()

                return LocationIsAfter(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a Boolean under result, with the same layout and coercion as
     * LocationContains.
     */
    class LocationIsBefore(
        val result: Boolean,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIsBeforeResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIsBefore {
                var result: Boolean? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'result'")
                // The coercion matches LocationIsAfter: for example, a result of 0 becomes false.
                result = resultNode.asBoolean()

                return LocationIsBefore(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a single String under the key result. LocationTextContentBefore and
     * LocationTextContentAfter carry the same single string.
     */
    class LocationTextContent(
        val result: String,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            // The text is written as a JSON string. An empty string stays an empty string and is
            // never turned into null.
            generator.writeString(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContent {
                var result: String? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'result'")
                // asText does not reject non-strings. A number 12 becomes "12", and a JSON null
                // becomes the text "null", since there is no isNull check here as there is for
                // base64.
                result = resultNode.asText()

                return LocationTextContent(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a String under result, read and written exactly like LocationTextContent.
     */
    class LocationTextContentBefore(
        val result: String,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentBeforeResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeString(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContentBefore {
                var result: String? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'result'")
                // As in LocationTextContent, a JSON null result becomes the text "null" rather
                // than failing.
                result = resultNode.asText()

                return LocationTextContentBefore(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a String under result, read and written exactly like LocationTextContent.
     */
    class LocationTextContentAfter(
        val result: String,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentAfterResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeString(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContentAfter {
                var result: String? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'result'")
                // As in LocationTextContent, a number here becomes its text form, for example 3
                // becomes "3".
                result = resultNode.asText()

                return LocationTextContentAfter(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries three values: a length as Int, a ContentPositionTimelineUnit, and a
     * string of serialized data. CreateEpubContentPositionTimeline uses the same fields and code.
     */
    class CreatePdfContentPositionTimeline(
        val timelineLength: Int,
        val unit: ContentPositionTimelineUnit,
        val serializedData: String,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreatePdfContentPositionTimelineResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineLength")
            generator.writeNumber(timelineLength)

            generator.writeFieldName("unit")
            // unit gets no writeStartObject here, unlike the nested objects in this file.
            // ContentPositionTimelineUnit.serialize must therefore emit one complete JSON value on
            // its own after this field name.
            unit.serialize(generator)

            generator.writeFieldName("serializedData")
            generator.writeString(serializedData)
        }

        companion object {
            fun parse(node: ObjectNode): CreatePdfContentPositionTimeline {
                var timelineLength: Int? = null
                val timelineLengthNode = node.get("timelineLength")
                    ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'timelineLength'")
                // asInt truncates a fractional length, so 12.7 becomes 12, and a non-numeric value
                // becomes 0.
                timelineLength = timelineLengthNode.asInt()

                var unit: ContentPositionTimelineUnit? = null
                val unitNode = node.get("unit")
                    ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'unit'")
                // The raw unit node goes to ContentPositionTimelineUnit.parse with no ObjectNode
                // check. Which node types are accepted, and how bad values fail, is decided there.
                unit = ContentPositionTimelineUnit.parse(unitNode)

                var serializedData: String? = null
                val serializedDataNode = node.get("serializedData")
                    ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'serializedData'")
                // serializedData is kept as text exactly as received; this class does not
                // interpret its contents.
                serializedData = serializedDataNode.asText()

                return CreatePdfContentPositionTimeline(
                    timelineLength = timelineLength,
                    unit = unit,
                    serializedData = serializedData,
                )
            }
        }

    }

    /**
     * This reply wraps one SyncMediaTimelineData under the key syncMediaTimelineData.
     * CreateTtsSyncMediaTimeline has identical fields and code, differing only in its type string.
     */
    class CreateEpubSyncMediaTimeline(
        val syncMediaTimelineData: SyncMediaTimelineData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubSyncMediaTimelineResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("syncMediaTimelineData")
            generator.writeStartObject()
            // SyncMediaTimelineData.serialize runs inside braces opened here, so it writes only
            // field entries.
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {
                var syncMediaTimelineData: SyncMediaTimelineData? = null
                val syncMediaTimelineDataNode = node.get("syncMediaTimelineData")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineData'")
                // A non-object value, including a JSON null, throws before
                // SyncMediaTimelineData.parse is called.
                if (syncMediaTimelineDataNode is ObjectNode) {
                    syncMediaTimelineData = SyncMediaTimelineData.parse(syncMediaTimelineDataNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: ${syncMediaTimelineDataNode}")
                }

                return CreateEpubSyncMediaTimeline(
                    syncMediaTimelineData = syncMediaTimelineData,
                )
            }
        }

    }

    /**
     * This reply has the same shape as CreateEpubSyncMediaTimeline; only the type string passed to
     * the base differs.
     */
    class CreateTtsSyncMediaTimeline(
        val syncMediaTimelineData: SyncMediaTimelineData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateTtsSyncMediaTimelineResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("syncMediaTimelineData")
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {
                var syncMediaTimelineData: SyncMediaTimelineData? = null
                val syncMediaTimelineDataNode = node.get("syncMediaTimelineData")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineData'")
                // The object check and error message match CreateEpubSyncMediaTimeline.
                if (syncMediaTimelineDataNode is ObjectNode) {
                    syncMediaTimelineData = SyncMediaTimelineData.parse(syncMediaTimelineDataNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: ${syncMediaTimelineDataNode}")
                }

                return CreateTtsSyncMediaTimeline(
                    syncMediaTimelineData = syncMediaTimelineData,
                )
            }
        }

    }

    /**
     * This reply has the same three fields and coercions as CreatePdfContentPositionTimeline; only
     * the type string differs.
     */
    class CreateEpubContentPositionTimeline(
        val timelineLength: Int,
        val unit: ContentPositionTimelineUnit,
        val serializedData: String,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubContentPositionTimelineResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineLength")
            generator.writeNumber(timelineLength)

            generator.writeFieldName("unit")
            // As in the PDF variant, unit is written without braces from this method, so its own
            // serialize supplies a complete value.
            unit.serialize(generator)

            generator.writeFieldName("serializedData")
            generator.writeString(serializedData)
        }

        companion object {
            fun parse(node: ObjectNode): CreateEpubContentPositionTimeline {
                var timelineLength: Int? = null
                val timelineLengthNode = node.get("timelineLength")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'timelineLength'")
                timelineLength = timelineLengthNode.asInt()

                var unit: ContentPositionTimelineUnit? = null
                val unitNode = node.get("unit")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'unit'")
                // The unit node is passed on unchecked, as in CreatePdfContentPositionTimeline.
                unit = ContentPositionTimelineUnit.parse(unitNode)

                var serializedData: String? = null
                val serializedDataNode = node.get("serializedData")
                    ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'serializedData'")
                serializedData = serializedDataNode.asText()

                return CreateEpubContentPositionTimeline(
                    timelineLength = timelineLength,
                    unit = unit,
                    serializedData = serializedData,
                )
            }
        }

    }

    /**
     * This reply is an acknowledgement with no fields; serialize adds nothing beyond the base
     * output.
     */
    class StorageSetItems : ReaderPublicationIncomingResponse("IReaderPublicationStorageSetItemsResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * The node is never read, so any object parses, including one carrying extra keys.
             * Because there is no state, each call returns a fresh instance.
             */
            fun parse(node: ObjectNode): StorageSetItems {
                return StorageSetItems()
            }
        }

    }

    /**
     * This reply carries a SimpleLocatorData under result, read and written like
     * LocationCollapseToStart.
     */
    class EpubFetchLocatorFromHref(
        val result: SimpleLocatorData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationEpubFetchLocatorFromHrefResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): EpubFetchLocatorFromHref {
                var result: SimpleLocatorData? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'result'")
                // A non-object result throws an IOException that includes the node's text.
                if (resultNode is ObjectNode) {
                    result = SimpleLocatorData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${resultNode}")
                }

                return EpubFetchLocatorFromHref(
                    result = result,
                )
            }
        }

    }

    /**
     * This reply carries a flat list of ContentBlockData under the key contentBlocks, read and
     * written like LocationFetchContentBlockTargets. This code adds no nesting of its own.
     */
    class FetchContentBlockTree(
        val contentBlocks: List<ContentBlockData>,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchContentBlockTreeResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("contentBlocks")
            generator.writeStartArray()
            // Each block is wrapped in its own braces, so ContentBlockData.serialize writes only
            // fields.
            this.contentBlocks.forEach { contentBlock ->
                generator.writeStartObject()
                contentBlock.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): FetchContentBlockTree {
                var contentBlocks: List<ContentBlockData>? = null
                val contentBlocksNode = node.get("contentBlocks")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchContentBlockTree: 'contentBlocks'")
                contentBlocks = mutableListOf<ContentBlockData>()
                // A JSON null or scalar contentBlocks yields an empty list. Any non-object element
                // throws and discards the blocks already parsed.
                contentBlocksNode.forEach { currentNode ->
                    if (currentNode is ObjectNode) {
                        contentBlocks.add(ContentBlockData.parse(currentNode))
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ContentBlockData. Actual: ${currentNode}")
                    }
                }

                return FetchContentBlockTree(
                    contentBlocks = contentBlocks,
                )
            }
        }

    }

    /**
     * This reply carries a navigation object together with a list of navigation-item timeline
     * mappings. The two are stored side by side as received, and this code does not check that
     * they match each other.
     */
    class FetchPublicationNavigationWithTimelinePositions(
        val publicationNavigation: WebClientReaderPublicationNavigationData,
        val navItemTimelinePositionMappings: List<ReaderPublicationNavigationItemTimelinePositionMapping>,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchPublicationNavigationWithTimelinePositionsResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("publicationNavigation")
            generator.writeStartObject()
            publicationNavigation.serialize(generator)
            generator.writeEndObject()
            // The array follows right after the navigation object's closing brace. The output
            // order is publicationNavigation, then navItemTimelinePositionMappings.
            generator.writeFieldName("navItemTimelinePositionMappings")
            generator.writeStartArray()
            this.navItemTimelinePositionMappings.forEach { navItemTimelinePositionMapping ->
                generator.writeStartObject()
                navItemTimelinePositionMapping.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            /**
             * publicationNavigation is fully validated before the mappings are looked at. A node
             * with problems in both reports the navigation one.
             */
            fun parse(node: ObjectNode): FetchPublicationNavigationWithTimelinePositions {
                var publicationNavigation: WebClientReaderPublicationNavigationData? = null
                val publicationNavigationNode = node.get("publicationNavigation")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchPublicationNavigationWithTimelinePositions: 'publicationNavigation'")
                if (publicationNavigationNode is ObjectNode) {
                    publicationNavigation =
                        WebClientReaderPublicationNavigationData.parse(publicationNavigationNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing WebClientReaderPublicationNavigationData. Actual: ${publicationNavigationNode}")
                }

                var navItemTimelinePositionMappings: List<ReaderPublicationNavigationItemTimelinePositionMapping>? =
                    null
                val navItemTimelinePositionMappingsNode =
                    node.get("navItemTimelinePositionMappings")
                        ?: throw IOException("JsonParser: Property missing when parsing FetchPublicationNavigationWithTimelinePositions: 'navItemTimelinePositionMappings'")
                navItemTimelinePositionMappings =
                    mutableListOf<ReaderPublicationNavigationItemTimelinePositionMapping>()
                // The same iteration rules as the other object lists apply: a null or scalar node
                // gives an empty list, and the first non-object element throws.
                navItemTimelinePositionMappingsNode.forEach { currentNode ->
                    if (currentNode is ObjectNode) {
                        navItemTimelinePositionMappings.add(
                            ReaderPublicationNavigationItemTimelinePositionMapping.parse(
                                currentNode
                            )
                        )
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemTimelinePositionMapping. Actual: ${currentNode}")
                    }
                }

                return FetchPublicationNavigationWithTimelinePositions(
                    publicationNavigation = publicationNavigation,
                    navItemTimelinePositionMappings = navItemTimelinePositionMappings,
                )
            }
        }

    }

    /**
     * This reply carries a SimpleLocatorData under the key locator rather than result. A node that
     * uses result instead throws as missing locator.
     */
    class FetchLocatorForEntireDocument(
        val locator: SimpleLocatorData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchLocatorForEntireDocumentResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator")
            generator.writeStartObject()
            // The locator's fields are written between braces opened here, as for the result-based
            // locator replies.
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorForEntireDocument {
                var locator: SimpleLocatorData? = null
                val locatorNode = node.get("locator")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorForEntireDocument: 'locator'")
                // A non-object locator throws before SimpleLocatorData.parse runs.
                if (locatorNode is ObjectNode) {
                    locator = SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}")
                }

                return FetchLocatorForEntireDocument(
                    locator = locator,
                )
            }
        }

    }

    /**
     * This reply has the same layout and key as FetchLocatorForEntireDocument; only the type
     * string differs.
     */
    class FetchLocatorFromNavigationItem(
        val locator: SimpleLocatorData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchLocatorFromNavigationItemResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromNavigationItem {
                var locator: SimpleLocatorData? = null
                val locatorNode = node.get("locator")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromNavigationItem: 'locator'")
                // The object check matches FetchLocatorForEntireDocument.
                if (locatorNode is ObjectNode) {
                    locator = SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}")
                }

                return FetchLocatorFromNavigationItem(
                    locator = locator,
                )
            }
        }

    }

    /**
     * This reply has the same layout and key as FetchLocatorForEntireDocument; only the type
     * string differs.
     */
    class FetchLocatorFromContentBlock(
        val locator: SimpleLocatorData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchLocatorFromContentBlockResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromContentBlock {
                var locator: SimpleLocatorData? = null
                val locatorNode = node.get("locator")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromContentBlock: 'locator'")
                // A JSON null locator is not an ObjectNode, so it throws here rather than
                // producing a null locator.
                if (locatorNode is ObjectNode) {
                    locator = SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}")
                }

                return FetchLocatorFromContentBlock(
                    locator = locator,
                )
            }
        }

    }

    /**
     * This reply wraps one WebClientFetchNavigationItemReferencesResultData under the key result.
     */
    class FetchNavigationItemReferences(
        val result: WebClientFetchNavigationItemReferencesResultData,
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchNavigationItemReferencesResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeStartObject()
            // The nested result writes only its fields; the braces come from the two calls around
            // it.
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchNavigationItemReferences {
                var result: WebClientFetchNavigationItemReferencesResultData? = null
                val resultNode = node.get("result")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'result'")
                // The result must be a JSON object; any other node throws, and its text is
                // included in the message.
                if (resultNode is ObjectNode) {
                    result = WebClientFetchNavigationItemReferencesResultData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing WebClientFetchNavigationItemReferencesResultData. Actual: ${resultNode}")
                }

                return FetchNavigationItemReferences(
                    result = result,
                )
            }
        }

    }

}
