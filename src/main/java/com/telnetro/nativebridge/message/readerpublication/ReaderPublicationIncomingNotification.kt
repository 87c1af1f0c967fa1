/*
 * Defines notifications that report timeline-building progress and changes to a publication's
 * storage, and converts each to and from JSON. Each subclass has the same shape. serialize calls
 * the base serialize and then writes its own fields in declaration order. A companion parse reads
 * those keys back from a decoded ObjectNode and throws IOException naming the first missing key.
 * StorageChanged nests an engine event object and hands it to that type's own serialize and parse,
 * so its JSON value must be an object.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.PublicationStorageChangedEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import app.json.JsonStreamWriter

/**
 * The sealed class with a private constructor lets a when over this type cover exactly the three
 * nested classes below.
 */
sealed class ReaderPublicationIncomingNotification private constructor(type: String) : NativeBridgeMessage(type) {
    class ContentPositionTimelineCreateProgress(val timelineId: Int, val progress: Double) : ReaderPublicationIncomingNotification("IReaderPublicationContentPositionTimelineCreateProgressNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("progress")
            generator.writeNumber(progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ContentPositionTimelineCreateProgress {
                // Keys are checked one at a time, so a node missing both timelineId and progress
                // reports only timelineId.
                val timelineIdNode = node["timelineId"]
                if (timelineIdNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineCreateProgress: 'timelineId'")
                }
                val timelineId = timelineIdNode.asInt()
                val progressNode = node["progress"]
                if (progressNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineCreateProgress: 'progress'")
                }
                // asDouble coerces its input: an integer 1 becomes 1.0 and numeric text is parsed,
                // while a JSON null or non-numeric text gives 0.0.
                val progress = progressNode.asDouble()
                return ContentPositionTimelineCreateProgress(timelineId, progress)
            }
        }
    }

    class SyncMediaTimelineCreateProgress(val syncMediaTimelineId: Int, val progress: Double) : ReaderPublicationIncomingNotification("IReaderPublicationSyncMediaTimelineCreateProgressNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
            generator.writeFieldName("progress")
            generator.writeNumber(progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SyncMediaTimelineCreateProgress {
                val syncMediaTimelineIdNode = node["syncMediaTimelineId"]
                if (syncMediaTimelineIdNode == null) {
                    throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineCreateProgress: 'syncMediaTimelineId'")
                }
                // asInt works the same way, so a fractional value such as 3.7 is cut to 3 rather
                // than rejected.
                val syncMediaTimelineId = syncMediaTimelineIdNode.asInt()
                val progressNode = node["progress"]
                if (progressNode == null) {
                    throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineCreateProgress: 'progress'")
                }
                val progress = progressNode.asDouble()
                return SyncMediaTimelineCreateProgress(syncMediaTimelineId, progress)
            }
        }
    }

    class StorageChanged(val publicationId: Int, val event: PublicationStorageChangedEngineEventData) : ReaderPublicationIncomingNotification("IReaderPublicationStorageChangedNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // The helper receives both the publicationId value and the next key "event". No
            // writeStartObject appears here, so the writeEndObject below relies on this call
            // having opened the nested object that event.serialize fills.
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "event")
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): StorageChanged {
                val publicationIdNode = node["publicationId"]
                if (publicationIdNode == null) {
                    throw IOException("JsonParser: Property missing when parsing StorageChanged: 'publicationId'")
                }
                val publicationId = publicationIdNode.asInt()
                val eventNode = node["event"]
                if (eventNode == null) {
                    throw IOException("JsonParser: Property missing when parsing StorageChanged: 'event'")
                }

                // The nested parse takes an ObjectNode, so an array, a string or an explicit null
                // under "event" is rejected here with the offending node in the message. The check
                // also smart-casts eventNode for the call below.
                if (eventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PublicationStorageChangedEngineEventData. Actual: $eventNode")
                }

                val event = PublicationStorageChangedEngineEventData.parse(eventNode)

                return StorageChanged(publicationId, event)
            }
        }
    }

    /**
     * Adds nothing beyond the base serialize. Each subclass reaches it through super before
     * appending its own fields.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }


}
