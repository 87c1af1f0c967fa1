/*
 * Builds the commands sent to a sync media player of the reading engine, each addressed by an
 * integer playerId. Each serialize calls the base class first, writes playerId, then writes its
 * own fields into an object the caller has opened. Nested data types write only their fields, so
 * the braces around them are written here. The synchronization method and wait behavior, by
 * contrast, are written as bare values right after their field names. Nullable arguments become
 * explicit JSON nulls, so every key a class declares is present in its output.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Commands sent to a sync media player of the reading engine.
 */
sealed class SyncMediaOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    class Play(val playerId: Int, val commandCounter: Int) : SyncMediaOutgoingNotification("ISyncMediaPlayNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            // commandCounter is copied as given, and nothing here increments or checks it, so its
            // value is entirely up to the caller.
            generator.writeFieldName("commandCounter")
            generator.writeNumber(commandCounter)
        }
    }

    class Pause(val playerId: Int, val commandCounter: Int) : SyncMediaOutgoingNotification("ISyncMediaPauseNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("commandCounter")
            generator.writeNumber(commandCounter)
        }
    }

    class SeekToApproximateElapsedTime(val playerId: Int, val approximateElapsedTimeMs: Int) : SyncMediaOutgoingNotification("ISyncMediaSeekToApproximateElapsedTimeNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("approximateElapsedTimeMs")
            // The target is an Int of milliseconds, so the furthest position this can express is
            // 2,147,483,647 ms, about 24.8 days.
            generator.writeNumber(approximateElapsedTimeMs)
        }
    }

    class SeekToNextSegment(val playerId: Int, val autoplay: Boolean) : SyncMediaOutgoingNotification("ISyncMediaSeekToNextSegmentNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            // autoplay is sent as a JSON boolean. SeekToPreviousSegment writes the same two fields
            // under its own type string.
            generator.writeFieldName("autoplay")
            generator.writeBoolean(autoplay)
        }
    }

    class SeekToPreviousSegment(val playerId: Int, val autoplay: Boolean) : SyncMediaOutgoingNotification("ISyncMediaSeekToPreviousSegmentNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("autoplay")
            generator.writeBoolean(autoplay)
        }
    }

    class SeekToTimelinePosition(val playerId: Int, val timelinePosition: SyncMediaTimelinePositionData) : SyncMediaOutgoingNotification("ISyncMediaSeekToTimelinePositionNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("timelinePosition")
            // SyncMediaTimelinePositionData.serialize writes only the inner fields, so this class
            // opens and closes the object around them.
            generator.writeStartObject()
            timelinePosition.serialize(generator)
            generator.writeEndObject()
        }
    }

    class SetMuted(val playerId: Int, val muted: Boolean) : SyncMediaOutgoingNotification("ISyncMediaSetMutedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("muted")
            generator.writeBoolean(muted)
        }
    }

    class SetVolume(val playerId: Int, val volume: Double) : SyncMediaOutgoingNotification("ISyncMediaSetVolumeNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("volume")
            // The volume is written as the given double, for example 0.5 stays 0.5; no range is
            // enforced here.
            generator.writeNumber(volume)
        }
    }

    class SetPlaybackRate(val playerId: Int, val playbackRate: Double) : SyncMediaOutgoingNotification("ISyncMediaSetPlaybackRateNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("playbackRate")
            // playbackRate likewise goes out unchanged, so a value such as 1.25 reaches the engine
            // as 1.25.
            generator.writeNumber(playbackRate)
        }
    }

    class SetPlaybackRange(val playerId: Int, val range: SyncMediaTimelineRangeData, val options: SyncMediaPlaybackRangeOptions) : SyncMediaOutgoingNotification("ISyncMediaSetPlaybackRangeNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("range")
            // range and options are two sibling objects. Each one's serialize writes only its
            // fields, so each needs its own start and end calls, and they are written in this
            // order.
            generator.writeStartObject()
            range.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }

    class RemovePlaybackRange(val playerId: Int) : SyncMediaOutgoingNotification("ISyncMediaRemovePlaybackRangeNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
        }
    }

    class SetManagedReaderViewSynchronizationOptions(val playerId: Int, val options: SyncMediaManagedReaderViewSynchronizationOptions?) : SyncMediaOutgoingNotification("ISyncMediaSetManagedReaderViewSynchronizationOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            // A null options argument writes "options": null instead of omitting the key.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("options")
            }
        }
    }

    class SetReaderViewSynchronizationWaitBehavior(val playerId: Int, val waitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior) : SyncMediaOutgoingNotification("ISyncMediaSetReaderViewSynchronizationWaitBehaviorNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("waitBehavior")
            // There is no writeStartObject here, so waitBehavior.serialize must write exactly one
            // JSON value itself. Otherwise the generator is left holding a field name with no
            // value.
            waitBehavior.serialize(generator)
        }
    }

    class AttemptReaderViewSynchronization(val playerId: Int, val method: SyncMediaReaderViewSynchronizationMethod, val timelinePosition: SyncMediaTimelinePositionData?, val locator: SimpleLocatorData?) : SyncMediaOutgoingNotification("ISyncMediaAttemptReaderViewSynchronizationNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("method")
            // Like waitBehavior, method writes its own single value directly after the field name.
            method.serialize(generator)
            // timelinePosition and locator are independent: both, one or neither may be null, and
            // each is written as an object or as an explicit null. For example,
            // AttemptReaderViewSynchronization(2, m, null, null) writes playerId 2, the method,
            // then "timelinePosition": null and "locator": null.
            if (timelinePosition != null) {
                generator.writeFieldName("timelinePosition")
                generator.writeStartObject()
                timelinePosition.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("timelinePosition")
            }
            if (locator != null) {
                generator.writeFieldName("locator")
                generator.writeStartObject()
                locator.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("locator")
            }
        }
    }
}
