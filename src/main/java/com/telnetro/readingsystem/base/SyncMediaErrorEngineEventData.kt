/*
 * Error event payload for the sync media player: it extends the timeline event base with an error
 * name, an optional message, an error type, a fatal flag and a numeric id. Serialization appends
 * these after the base fields in a fixed order. Parsing reads every key back and fails with
 * IOException on any required key that is missing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised when the player fails to play a media object.
 */
class SyncMediaErrorEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    timelinePosition: SyncMediaTimelinePositionData,
    val errorName: String,
    val errorMessage: String?,
    val errorType: SyncMediaPlayerErrorType,
    val fatal: Boolean,
    val errorId: Int
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("errorName")
        generator.writeString(errorName)
        // A null message is written as an explicit JSON null rather than left out, so the key is
        // always present for readers.
        if (errorMessage != null) {
            generator.writeFieldName("errorMessage")
            generator.writeString(errorMessage)
        } else {
            generator.writeNullField("errorMessage")
        }
        generator.writeFieldName("errorType")
        errorType.serialize(generator)
        generator.writeFieldName("fatal")
        generator.writeBoolean(fatal)
        generator.writeFieldName("errorId")
        generator.writeNumber(errorId)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaErrorEngineEventData {
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'type'"))
            val approximateElapsedTimeMs = (node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'approximateElapsedTimeMs'")).asInt()
            // The same check as the base class helper: the position must be present and must be an
            // object.
            val timelinePosition = (node.get("timelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'timelinePosition'")).let { SyncMediaTimelinePositionData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")) }
            // asText keeps a text value as it is but turns other nodes into text, so a number 42
            // becomes "42".
            val errorName = (node.get("errorName") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorName'")).asText()
            // An absent key and a JSON null both give a null message, which matches what serialize
            // writes.
            val errorMessage = node.get("errorMessage")?.takeUnless { it.isNull }?.asText()
            val errorType = (node.get("errorType") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorType'")).let { SyncMediaPlayerErrorType.parse(it) }
            // Jackson's asBoolean maps a JSON null or unparseable text to false, so only a missing
            // key raises an error.
            val fatal = (node.get("fatal") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'fatal'")).asBoolean()
            // As with asInt elsewhere, a JSON null id parses as 0 rather than failing.
            val errorId = (node.get("errorId") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorId'")).asInt()
            return SyncMediaErrorEngineEventData(objectType, type, approximateElapsedTimeMs, timelinePosition, errorName, errorMessage, errorType, fatal, errorId)
        }
    }
}
