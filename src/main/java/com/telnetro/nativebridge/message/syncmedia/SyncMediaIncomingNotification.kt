/*
 * Parses the events a sync media player of the reading engine reports into typed messages, one
 * subclass per event type string. Each companion parse reads a required integer playerId and then
 * its own fields from one ObjectNode. It throws an IOException naming the class and property when
 * a key is absent. Nested payloads are handed to their data type's parse only after the node is
 * checked to be a JSON object. Integers and booleans are read with Jackson's lenient asInt and
 * asBoolean, so for them only absence is an error, not a wrong type.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Events a sync media player of the reading engine reports.
 */
sealed class SyncMediaIncomingNotification(type: String) : NativeBridgeMessage(type) {
    class PlayEvent(val playerId: Int, val pausedStateCounter: Int) : SyncMediaIncomingNotification("ISyncMediaPlayEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayEvent {
                // asInt never throws. A numeric node gives its int value and a text node such as
                // "7" is parsed to 7. Anything unparseable, including an explicit null, becomes 0,
                // so a playerId of 0 can come from a malformed value.
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayEvent: 'playerId'")).asInt()
                // pausedStateCounter is read with the same lenient asInt and passed through
                // unchanged. A floating value such as 3.9 is truncated to 3.
                val pausedStateCounter = (node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing PlayEvent: 'pausedStateCounter'")).asInt()
                return PlayEvent(playerId, pausedStateCounter)
            }
        }
    }

    class PausedEvent(val playerId: Int, val pausedStateCounter: Int) : SyncMediaIncomingNotification("ISyncMediaPausedEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PausedEvent {
                // PausedEvent reads exactly the same keys as PlayEvent and only the resulting type
                // differs. The caller must therefore choose the parse by the message type string,
                // because the node's shape cannot tell the two apart.
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PausedEvent: 'playerId'")).asInt()
                val pausedStateCounter = (node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing PausedEvent: 'pausedStateCounter'")).asInt()
                return PausedEvent(playerId, pausedStateCounter)
            }
        }
    }

    class Ready(val playerId: Int) : SyncMediaIncomingNotification("ISyncMediaReadyNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Ready {
                // Only playerId is required, and any other keys on the node are ignored.
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Ready: 'playerId'")).asInt()
                return Ready(playerId)
            }
        }
    }

    class Waiting(val playerId: Int, val event: SyncMediaWaitingEngineEventData) : SyncMediaIncomingNotification("ISyncMediaWaitingNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Waiting {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Waiting: 'playerId'")).asInt()
                // An event key holding a string, an array or null fails the ObjectNode cast. It
                // throws with the offending node in the message before
                // SyncMediaWaitingEngineEventData.parse runs.
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Waiting: 'event'")).let { SyncMediaWaitingEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaWaitingEngineEventData. Actual: $it")) }
                return Waiting(playerId, event)
            }
        }
    }

    class Seeking(val playerId: Int, val event: SyncMediaEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSeekingNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Seeking {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Seeking: 'playerId'")).asInt()
                // Seeking, Seeked and SegmentFinished all parse their payload with
                // SyncMediaEngineEventData.parse. Their event data has the same shape, so only the
                // class tells them apart.
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Seeking: 'event'")).let { SyncMediaEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $it")) }
                return Seeking(playerId, event)
            }
        }
    }

    class Seeked(val playerId: Int, val event: SyncMediaEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSeekedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Seeked {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Seeked: 'playerId'")).asInt()
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Seeked: 'event'")).let { SyncMediaEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $it")) }
                return Seeked(playerId, event)
            }
        }
    }

    class SegmentActive(val playerId: Int, val event: SyncMediaSegmentActiveEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSegmentActiveNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SegmentActive {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SegmentActive: 'playerId'")).asInt()
                // SegmentActive and SegmentDurationChanged each use their own event data type, so
                // a payload valid for one may fail in the other's parse.
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SegmentActive: 'event'")).let { SyncMediaSegmentActiveEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentActiveEngineEventData. Actual: $it")) }
                return SegmentActive(playerId, event)
            }
        }
    }

    class SegmentFinished(val playerId: Int, val event: SyncMediaEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSegmentFinishedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SegmentFinished {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SegmentFinished: 'playerId'")).asInt()
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SegmentFinished: 'event'")).let { SyncMediaEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $it")) }
                return SegmentFinished(playerId, event)
            }
        }
    }

    class SegmentDurationChanged(val playerId: Int, val event: SyncMediaSegmentDurationChangedEngineEventData) : SyncMediaIncomingNotification("ISyncMediaSegmentDurationChangedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SegmentDurationChanged {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SegmentDurationChanged: 'playerId'")).asInt()
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SegmentDurationChanged: 'event'")).let { SyncMediaSegmentDurationChangedEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentDurationChangedEngineEventData. Actual: $it")) }
                return SegmentDurationChanged(playerId, event)
            }
        }
    }

    class TimelinePositionChanged(val playerId: Int, val event: SyncMediaTimelinePositionChangedEventData) : SyncMediaIncomingNotification("ISyncMediaTimelinePositionChangedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): TimelinePositionChanged {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing TimelinePositionChanged: 'playerId'")).asInt()
                // The payload is checked to be an object and parsed by
                // SyncMediaTimelinePositionChangedEventData.parse, following the same pattern as
                // the other event types.
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing TimelinePositionChanged: 'event'")).let { SyncMediaTimelinePositionChangedEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionChangedEventData. Actual: $it")) }
                return TimelinePositionChanged(playerId, event)
            }
        }
    }

    class ReaderViewSynchronizationStateChanged(val playerId: Int, val state: SyncMediaReaderViewSynchronizationStateData) : SyncMediaIncomingNotification("ISyncMediaReaderViewSynchronizationStateChangedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ReaderViewSynchronizationStateChanged {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewSynchronizationStateChanged: 'playerId'")).asInt()
                // This class reads its payload from the key "state" rather than "event". A payload
                // sent under "event" is therefore reported as a missing 'state' property.
                val state = (node.get("state") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewSynchronizationStateChanged: 'state'")).let { SyncMediaReaderViewSynchronizationStateData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaReaderViewSynchronizationStateData. Actual: $it")) }
                return ReaderViewSynchronizationStateChanged(playerId, state)
            }
        }
    }

    /**
     * Inside SyncMediaIncomingNotification, an unqualified Error names this nested class and not
     * kotlin.Error.
     */
    class Error(val playerId: Int, val event: SyncMediaErrorEngineEventData) : SyncMediaIncomingNotification("ISyncMediaErrorNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Error {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Error: 'playerId'")).asInt()
                // Any content checks on the error payload are left to
                // SyncMediaErrorEngineEventData.parse; this parse only checks that the node is an
                // object.
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Error: 'event'")).let { SyncMediaErrorEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaErrorEngineEventData. Actual: $it")) }
                return Error(playerId, event)
            }
        }
    }

    /**
     * All five fields are required: a missing key for any of them, even a boolean, throws
     * IOException rather than falling back to a default.
     */
    class RangeEndReached(val playerId: Int, val pausedStateCounter: Int, val paused: Boolean, val rangeRemoved: Boolean, val eventData: SyncMediaPlaybackRangeEngineEventData) : SyncMediaIncomingNotification("ISyncMediaRangeEndReachedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RangeEndReached {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'playerId'")).asInt()
                val pausedStateCounter = (node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'pausedStateCounter'")).asInt()
                // asBoolean is lenient too. A boolean node gives its value and the text "true"
                // gives true, while null or unrecognised text gives false.
                val paused = (node.get("paused") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'paused'")).asBoolean()
                // rangeRemoved must be present even when false. RangeRemoved below has no such
                // field and never reads this key.
                val rangeRemoved = (node.get("rangeRemoved") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'rangeRemoved'")).asBoolean()
                // The range events take their payload from the key "eventData", not "event" as the
                // other events do.
                val eventData = (node.get("eventData") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'eventData'")).let { SyncMediaPlaybackRangeEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeEngineEventData. Actual: $it")) }
                return RangeEndReached(playerId, pausedStateCounter, paused, rangeRemoved, eventData)
            }
        }
    }

    class RangeRemoved(val playerId: Int, val pausedStateCounter: Int, val paused: Boolean, val eventData: SyncMediaPlaybackRangeEngineEventData) : SyncMediaIncomingNotification("ISyncMediaRangeRemovedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RangeRemoved {
                val playerId = (node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'playerId'")).asInt()
                val pausedStateCounter = (node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'pausedStateCounter'")).asInt()
                val paused = (node.get("paused") ?: throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'paused'")).asBoolean()
                // A RangeEndReached node also satisfies this parse, because its extra rangeRemoved
                // key is ignored. Only dispatching by type string keeps the two apart.
                val eventData = (node.get("eventData") ?: throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'eventData'")).let { SyncMediaPlaybackRangeEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeEngineEventData. Actual: $it")) }
                return RangeRemoved(playerId, pausedStateCounter, paused, eventData)
            }
        }
    }
}
