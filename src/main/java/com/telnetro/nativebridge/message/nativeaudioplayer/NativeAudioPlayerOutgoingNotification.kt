/*
 * Models the audio-player notifications sent out over the native bridge as a sealed family of
 * message types. Their fields report the player's state: durations per segment, readiness,
 * position, waiting, errors and pauses. Each subclass has a companion parse method that reads its
 * properties by name from an ObjectNode and throws an IOException on the first missing one. The
 * shared serialize override writes the NativeBridgeMessage fields first, then the subclass fields
 * under the same keys. Because of that, a serialized message can be parsed back into an equal set
 * of values.
 */
package com.telnetro.nativebridge.message.nativeaudioplayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Represents the outgoing notification values related to the native audio player.
 */
sealed class NativeAudioPlayerOutgoingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * Implements the 'INativeAudioPlayerDurationChangedNotification' API interface.
     */
    class DurationChanged(
        val segmentIndex: Int,
        val newDurationMs: Int,
    ) : NativeAudioPlayerOutgoingNotification("INativeAudioPlayerDurationChangedNotification") {
        companion object {
            /**
             * Properties are checked in declaration order, so when both are absent the error names
             * segmentIndex.
             */
            fun parse(node: ObjectNode): DurationChanged {
                val segmentIndexNode = node.get("segmentIndex")
                if (segmentIndexNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing DurationChanged: 'segmentIndex'")
                }

                val segmentIndex: Int = segmentIndexNode.asInt()

                val newDurationMsNode = node.get("newDurationMs")
                if (newDurationMsNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing DurationChanged: 'newDurationMs'")
                }

                // Neither value is checked for sign or range. A JSON null or non-numeric text
                // becomes 0 through asInt, so a zero duration can come from bad input as well as
                // from a real zero.
                val newDurationMs: Int = newDurationMsNode.asInt()

                return DurationChanged(
                    segmentIndex,
                    newDurationMs,
                )
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerReadyNotification' API interface.
     */
    class Ready(
        val seekStateId: Int,
    ) : NativeAudioPlayerOutgoingNotification("INativeAudioPlayerReadyNotification") {
        companion object {
            /**
             * Ready, PositionChanged and Waiting all read seekStateId the same way. A present but
             * non-numeric value parses as 0 and does not throw.
             */
            fun parse(node: ObjectNode): Ready {
                val seekStateIdNode = node.get("seekStateId")
                if (seekStateIdNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing Ready: 'seekStateId'")
                }

                val seekStateId: Int = seekStateIdNode.asInt()

                return Ready(
                    seekStateId,
                )
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerPositionChangedNotification' API interface.
     */
    class PositionChanged(
        val seekStateId: Int,
        val timelinePosition: SyncMediaTimelinePositionData,
    ) : NativeAudioPlayerOutgoingNotification("INativeAudioPlayerPositionChangedNotification") {
        companion object {
            /**
             * Reads seekStateId first, unlike Seek, which reads its timeline position first; this
             * only decides which missing property the error message names.
             */
            fun parse(node: ObjectNode): PositionChanged {
                val seekStateIdNode = node.get("seekStateId")
                if (seekStateIdNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing PositionChanged: 'seekStateId'")
                }

                val seekStateId: Int = seekStateIdNode.asInt()

                val timelinePositionNode = node.get("timelinePosition")
                if (timelinePositionNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing PositionChanged: 'timelinePosition'")
                }

                // The message names the nested type rather than PositionChanged, so a non-object
                // value reports the expected type and the actual node text.
                if (timelinePositionNode !is ObjectNode) {
                    throw java.io.IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $timelinePositionNode")
                }

                val timelinePosition: SyncMediaTimelinePositionData = SyncMediaTimelinePositionData.parse(timelinePositionNode)

                return PositionChanged(
                    seekStateId,
                    timelinePosition,
                )
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerWaitingNotification' API interface.
     */
    class Waiting(
        val seekStateId: Int,
    ) : NativeAudioPlayerOutgoingNotification("INativeAudioPlayerWaitingNotification") {
        companion object {
            fun parse(node: ObjectNode): Waiting {
                // Only seekStateId is required; any other properties on the node are ignored.
                val seekStateIdNode = node.get("seekStateId")
                if (seekStateIdNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing Waiting: 'seekStateId'")
                }

                val seekStateId: Int = seekStateIdNode.asInt()

                return Waiting(
                    seekStateId,
                )
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerErrorNotification' API interface.
     */
    class Error(
        val segmentIndex: Int,
        val errorType: SyncMediaPlayerErrorType,
        val error: String,
        val paused: Boolean,
    ) : NativeAudioPlayerOutgoingNotification("INativeAudioPlayerErrorNotification") {
        companion object {
            /**
             * Four properties are all required and are checked in this order: segmentIndex,
             * errorType, error, paused. The first one absent stops parsing.
             */
            fun parse(node: ObjectNode): Error {
                val segmentIndexNode = node.get("segmentIndex")
                if (segmentIndexNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing Error: 'segmentIndex'")
                }

                val segmentIndex: Int = segmentIndexNode.asInt()

                val errorTypeNode = node.get("errorType")
                if (errorTypeNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing Error: 'errorType'")
                }

                // The raw node is handed over without a type check, so
                // SyncMediaPlayerErrorType.parse decides which JSON shapes it accepts and how it
                // reports a bad one.
                val errorType: SyncMediaPlayerErrorType = SyncMediaPlayerErrorType.parse(errorTypeNode)

                val errorNode = node.get("error")
                if (errorNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing Error: 'error'")
                }

                // asText returns the node's text form, so a number such as 42 becomes "42", while
                // an object or array becomes an empty string instead of failing.
                val error: String = errorNode.asText()

                val pausedNode = node.get("paused")
                if (pausedNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing Error: 'paused'")
                }

                // A JSON null here gives false, so a null value reads as not paused.
                val paused: Boolean = pausedNode.asBoolean()

                return Error(
                    segmentIndex,
                    errorType,
                    error,
                    paused,
                )
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerRuntimePausedNotification' API interface.
     */
    class RuntimePaused : NativeAudioPlayerOutgoingNotification("INativeAudioPlayerRuntimePausedNotification") {
        companion object {
            /**
             * No fields: the node is ignored and a new RuntimePaused is returned every time.
             */
            fun parse(node: ObjectNode): RuntimePaused {
                return RuntimePaused()
            }
        }
    }

    /**
     * Like the incoming family, this writes fields into an object the caller has already opened,
     * starting with whatever NativeBridgeMessage writes. The when covers all six subclasses; a new
     * one needs a branch so its fields are written.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

        when (this) {
            is DurationChanged -> {
                generator.writeFieldName("segmentIndex")
                generator.writeNumber(segmentIndex)

                generator.writeFieldName("newDurationMs")
                generator.writeNumber(newDurationMs)
            }
            is Ready -> {
                generator.writeFieldName("seekStateId")
                generator.writeNumber(seekStateId)
            }
            is PositionChanged -> {
                generator.writeFieldName("seekStateId")
                generator.writeNumber(seekStateId)

                generator.writeFieldName("timelinePosition")
                // The braces are written here because SyncMediaTimelinePositionData.serialize
                // writes only the inner fields, which mirrors the ObjectNode check in parse.
                generator.writeStartObject()
                timelinePosition.serialize(generator)
                generator.writeEndObject()
            }
            is Waiting -> {
                generator.writeFieldName("seekStateId")
                generator.writeNumber(seekStateId)
            }
            is Error -> {
                generator.writeFieldName("segmentIndex")
                generator.writeNumber(segmentIndex)

                generator.writeFieldName("errorType")
                // Unlike the timeline position, no braces are opened here, so errorType.serialize
                // must write exactly one complete JSON value after the field name.
                errorType.serialize(generator)

                generator.writeFieldName("error")
                generator.writeString(error)

                generator.writeFieldName("paused")
                generator.writeBoolean(paused)
            }
            is RuntimePaused -> {
            }
        }
    }
}
