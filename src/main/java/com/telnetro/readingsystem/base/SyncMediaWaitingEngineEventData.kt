/*
 * Carries an engine event for sync media playback that is waiting, adding two flags to the fields
 * of SyncMediaEngineEventData. serialize appends the flags after whatever the base class writes.
 * parse rebuilds the whole event from one object node, base fields included, because the base is
 * built through this class's constructor.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when playback waits for media or for the reader view.
 */
class SyncMediaWaitingEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    timelinePosition: SyncMediaTimelinePositionData,
    val waitingForMediaObjectRenderers: Boolean,
    val waitingForReaderViewSynchronization: Boolean
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition) {
    override fun serialize(generator: JsonGenerator) {
        // The base class output comes first, then the two flags as plain fields.
        super.serialize(generator)
        generator.writeFieldName("waitingForMediaObjectRenderers")
        generator.writeBoolean(waitingForMediaObjectRenderers)
        generator.writeFieldName("waitingForReaderViewSynchronization")
        generator.writeBoolean(waitingForReaderViewSynchronization)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaWaitingEngineEventData {
            // objectType is optional and defaults to this event's own type; any other parsed value
            // is kept as it is and not compared with SYNC_MEDIA_WAITING_ENGINE_EVENT.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'type'"))
            val approximateElapsedTimeMs = (node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'approximateElapsedTimeMs'")).asInt()
            val timelinePosition = (node.get("timelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'timelinePosition'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
            // asBoolean() turns a non-boolean value such as the string "yes" into false, so only a
            // missing property raises an error.
            val waitingForMediaObjectRenderers = (node.get("waitingForMediaObjectRenderers") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForMediaObjectRenderers'")).asBoolean()
            val waitingForReaderViewSynchronization = (node.get("waitingForReaderViewSynchronization") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForReaderViewSynchronization'")).asBoolean()
            // The arguments are positional, so their order must follow the constructor:
            // objectType, type, elapsed time, position, then the two flags.
            return SyncMediaWaitingEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition, waitingForMediaObjectRenderers, waitingForReaderViewSynchronization)
        }
    }
}
