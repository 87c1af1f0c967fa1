/*
 * Turns each sync media request into JSON fields on a streaming Jackson generator. Every subclass
 * calls the base serializer first, then writes playerId, then its own data in a fixed order. A
 * nested value is written by opening an object, letting the nested value's serialize add its
 * fields, and closing the object, so each serializer only closes objects it opened itself. Nothing
 * here parses JSON, so these classes never need to read their own output.
 */
package com.telnetro.nativebridge.message.syncmedia

import app.channel.SupportedTimelineOverlapSettingsDto
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Requests sent to a sync media player of the reading engine; each is answered by the SyncMediaIncomingResponse of the same name.
 */
sealed class SyncMediaOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * Carries a player id and a timeline position; the position goes out as a nested object under
     * the key timelinePosition.
     */
    class FetchLocator(val playerId: Int, val timelinePosition: SyncMediaTimelinePositionData) : SyncMediaOutgoingRequest("ISyncMediaFetchLocatorRequest") {
        override fun serialize(generator: JsonGenerator) {
            // Runs before any field of this class, so whatever the base writes comes before
            // playerId.
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("timelinePosition")
            // Keep this start/end pair balanced around the nested call: without the start, Jackson
            // rejects the nested field names, and without the end, the caller's closing call would
            // end this nested object instead of the message.
            generator.writeStartObject()
            timelinePosition.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Same layout as FetchLocator, but the nested object is a web client location under the key
     * location.
     */
    class FetchTimelinePosition(val playerId: Int, val location: WebClientLocation) : SyncMediaOutgoingRequest("ISyncMediaFetchTimelinePositionRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("location")
            generator.writeStartObject()
            location.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelineRange(val playerId: Int, val locator: SimpleLocatorData) : SyncMediaOutgoingRequest("ISyncMediaFetchTimelineRangeRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * All fields are written in constructor order, ending with the overlap settings array.
     */
    class SetInitialState(val playerId: Int, val seekStateId: Int, val usingMediaPlayerByDefault: Boolean, val muted: Boolean, val currentTimelinePositionData: SyncMediaTimelinePositionData, val supportedTimelineOverlapSettingsDtos: List<SupportedTimelineOverlapSettingsDto>) : SyncMediaOutgoingRequest("ISyncMediaSetInitialStateRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("seekStateId")
            generator.writeNumber(seekStateId)
            generator.writeFieldName("usingMediaPlayerByDefault")
            generator.writeBoolean(usingMediaPlayerByDefault)
            generator.writeFieldName("muted")
            generator.writeBoolean(muted)
            generator.writeFieldName("currentTimelinePositionData")
            generator.writeStartObject()
            currentTimelinePositionData.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("supportedTimelineOverlapSettingsDtos")
            // Each settings entry becomes its own object in a JSON array, in list order; an empty
            // list still writes the key, with [] as its value.
            generator.writeStartArray()
            for (item in supportedTimelineOverlapSettingsDtos) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }
}
