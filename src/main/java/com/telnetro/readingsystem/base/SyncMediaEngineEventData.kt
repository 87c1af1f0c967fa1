/*
 * Base payload for sync media player events: it adds the approximate elapsed time and the timeline
 * position to the generic engine event fields. Serialization writes the base fields first and then
 * its own. Subclasses call it through their own super chain, so all keys share one flat object.
 * The companion reads the same keys back. It also offers a shared helper that reads and checks the
 * nested timeline position.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Base of the events raised by a [SyncMediaPlayer].
 *
 * @property approximateElapsedTimeMs The approximate time played from the timeline start.
 * @property timelinePosition The timeline position when the event happened.
 */
open class SyncMediaEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT,
    type: EngineEventDataType,
    val approximateElapsedTimeMs: Int,
    val timelinePosition: SyncMediaTimelinePositionData
) : EngineEventData(objectType, type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("approximateElapsedTimeMs")
        generator.writeNumber(approximateElapsedTimeMs)
        generator.writeFieldName("timelinePosition")
        // The position's serializer is wrapped in an explicit start and end so that its fields go
        // into a nested object under 'timelinePosition'.
        generator.writeStartObject()
        timelinePosition.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaEngineEventData {
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) }
                ?: EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'type'"))
            val approximateElapsedTimeMs = (node.get("approximateElapsedTimeMs")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'approximateElapsedTimeMs'")).asInt()
            val timelinePosition = parseTimelinePosition(node, "SyncMediaEngineEventData")
            return SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition)
        }

        /**
         * Owner names the calling type only in the missing-key message. A value that is present
         * but not an object, such as a number, fails with a separate message.
         */
        internal fun parseTimelinePosition(node: ObjectNode, owner: String): SyncMediaTimelinePositionData {
            val positionNode = node.get("timelinePosition")
                ?: throw IOException("JsonParser: Property missing when parsing $owner: 'timelinePosition'")
            return SyncMediaTimelinePositionData.parse(positionNode as? ObjectNode
                ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $positionNode"))
        }
    }
}
