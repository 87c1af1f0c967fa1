/*
 * Models the audio-player notifications that arrive over the native bridge as a sealed family of
 * message types, each with a companion parse method that builds it from a Jackson ObjectNode.
 * Parsing reads each property by name, so the order of properties in the JSON does not matter. A
 * missing property fails with an IOException. Serialization runs the other way through one
 * override. It first lets NativeBridgeMessage write its own fields, then writes the fields of
 * whichever subclass this is, under the same keys that parse reads.
 */
package com.telnetro.nativebridge.message.nativeaudioplayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Represents the incoming notification values related to the native audio player.
 */
sealed class NativeAudioPlayerIncomingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * Implements the 'INativeAudioPlayerPlayNotification' API interface.
     */
    class Play : NativeAudioPlayerIncomingNotification("INativeAudioPlayerPlayNotification") {
        companion object {
            /**
             * The node is ignored because Play carries no fields, so any object, even an empty
             * one, yields a new Play.
             */
            fun parse(node: ObjectNode): Play {
                return Play()
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerPauseNotification' API interface.
     */
    class Pause : NativeAudioPlayerIncomingNotification("INativeAudioPlayerPauseNotification") {
        companion object {
            /**
             * Like Play, Pause has no fields, so parsing cannot fail and the node is never
             * inspected.
             */
            fun parse(node: ObjectNode): Pause {
                return Pause()
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerSeekNotification' API interface.
     */
    class Seek(
        val timelinePosition: SyncMediaTimelinePositionData,
        val seekStateId: Int,
    ) : NativeAudioPlayerIncomingNotification("INativeAudioPlayerSeekNotification") {
        companion object {
            /**
             * Reads timelinePosition before seekStateId, so when both are missing the error names
             * timelinePosition.
             */
            fun parse(node: ObjectNode): Seek {
                val timelinePositionNode = node.get("timelinePosition")
                if (timelinePositionNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing Seek: 'timelinePosition'")
                }

                // SyncMediaTimelinePositionData.parse takes an ObjectNode, so a string, number or
                // array here fails before that call is made.
                if (timelinePositionNode !is ObjectNode) {
                    throw java.io.IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $timelinePositionNode")
                }

                val timelinePosition: SyncMediaTimelinePositionData = SyncMediaTimelinePositionData.parse(timelinePositionNode)

                val seekStateIdNode = node.get("seekStateId")
                if (seekStateIdNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing Seek: 'seekStateId'")
                }

                // A JSON null passes the check above because Jackson returns a NullNode rather
                // than Kotlin null. asInt then gives 0, and so do non-numeric text and empty text;
                // the text "7" gives 7.
                val seekStateId: Int = seekStateIdNode.asInt()

                return Seek(
                    timelinePosition,
                    seekStateId,
                )
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerSetPlaybackRateNotification' API interface.
     */
    class SetPlaybackRate(
        val playbackRate: Double,
    ) : NativeAudioPlayerIncomingNotification("INativeAudioPlayerSetPlaybackRateNotification") {
        companion object {
            fun parse(node: ObjectNode): SetPlaybackRate {
                val playbackRateNode = node.get("playbackRate")
                if (playbackRateNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playbackRate'")
                }

                // No range check: asDouble turns the text "1.5" into 1.5, while a JSON null or
                // non-numeric text becomes 0.0.
                val playbackRate: Double = playbackRateNode.asDouble()

                return SetPlaybackRate(
                    playbackRate,
                )
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerSetVolumeNotification' API interface.
     */
    class SetVolume(
        val volume: Double,
    ) : NativeAudioPlayerIncomingNotification("INativeAudioPlayerSetVolumeNotification") {
        companion object {
            fun parse(node: ObjectNode): SetVolume {
                val volumeNode = node.get("volume")
                if (volumeNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing SetVolume: 'volume'")
                }

                // The value is stored as given, so 2.0 or -1.0 are accepted without clamping.
                val volume: Double = volumeNode.asDouble()

                return SetVolume(
                    volume,
                )
            }
        }
    }

    /**
     * Implements the 'INativeAudioPlayerSetMutedNotification' API interface.
     */
    class SetMuted(
        val muted: Boolean,
    ) : NativeAudioPlayerIncomingNotification("INativeAudioPlayerSetMutedNotification") {
        companion object {
            fun parse(node: ObjectNode): SetMuted {
                val mutedNode = node.get("muted")
                if (mutedNode == null) {
                    throw java.io.IOException("JsonParser: Property missing when parsing SetMuted: 'muted'")
                }

                // asBoolean is lenient: the text "true" gives true, a non-zero number gives true,
                // and null or any other value gives false.
                val muted: Boolean = mutedNode.asBoolean()

                return SetMuted(
                    muted,
                )
            }
        }
    }

    /**
     * Writes only field names and values, never the enclosing braces, so the generator must
     * already be inside an open object. Each subclass needs its own branch here, or its fields are
     * not written.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

        when (this) {
            is Play -> {
            }
            is Pause -> {
            }
            is Seek -> {
                generator.writeFieldName("timelinePosition")
                // The nested type writes only its fields, so this method opens and closes the
                // object around them.
                generator.writeStartObject()
                timelinePosition.serialize(generator)
                generator.writeEndObject()

                // Here timelinePosition is written before seekStateId; parse reads by key, so the
                // reverse order in PositionChanged causes no mismatch.
                generator.writeFieldName("seekStateId")
                generator.writeNumber(seekStateId)
            }
            is SetPlaybackRate -> {
                generator.writeFieldName("playbackRate")
                generator.writeNumber(playbackRate)
            }
            is SetVolume -> {
                generator.writeFieldName("volume")
                generator.writeNumber(volume)
            }
            is SetMuted -> {
                generator.writeFieldName("muted")
                generator.writeBoolean(muted)
            }
        }
    }
}
