/*
 * Builds the commands that the engine sends to a text-to-speech synthesizer from Jackson object
 * nodes. Each subclass has a companion parse that reads ttsSynthesizerId plus any command-specific
 * value and constructs the message; no class here writes JSON. Scalar keys are only checked for
 * presence: an absent key throws IOException, while JSON null or a value of the wrong kind is
 * coerced by asInt, asBoolean or asDouble instead of being rejected.
 */
package com.telnetro.nativebridge.message.tts

import com.telnetro.readingsystem.base.TtsUtteranceData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Commands the reading engine sends to a TTS synthesizer.
 */
sealed class TtsIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * The only command here with a nested object; utteranceData must be a JSON object or parsing
     * throws.
     */
    class AddUtterance(val ttsSynthesizerId: Int, val utteranceData: TtsUtteranceData) : TtsIncomingNotification("ITtsAddUtteranceNotification") {
        companion object {
            /**
             * Reads the id first, so a node lacking both keys reports ttsSynthesizerId in the
             * exception.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AddUtterance {
                // asInt coerces rather than validates: 7 stays 7, 7.9 becomes 7, the string "7"
                // becomes 7, and non-numeric text or null becomes 0.
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing AddUtterance: 'ttsSynthesizerId'")).asInt()
                val utteranceData = (node.get("utteranceData") ?: throw IOException("JsonParser: Property missing when parsing AddUtterance: 'utteranceData'")).let { TtsUtteranceData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing TtsUtteranceData. Actual: $it")) }
                return AddUtterance(ttsSynthesizerId, utteranceData)
            }
        }
    }

    /**
     * Carries only the synthesizer id, as do Pause, ClearAndPause and Destroy; the type name alone
     * tells these four apart.
     */
    class Play(val ttsSynthesizerId: Int) : TtsIncomingNotification("ITtsPlayNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Play {
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing Play: 'ttsSynthesizerId'")).asInt()
                return Play(ttsSynthesizerId)
            }
        }
    }

    class Pause(val ttsSynthesizerId: Int) : TtsIncomingNotification("ITtsPauseNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Pause {
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing Pause: 'ttsSynthesizerId'")).asInt()
                return Pause(ttsSynthesizerId)
            }
        }
    }

    class ClearAndPause(val ttsSynthesizerId: Int) : TtsIncomingNotification("ITtsClearAndPauseNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ClearAndPause {
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing ClearAndPause: 'ttsSynthesizerId'")).asInt()
                return ClearAndPause(ttsSynthesizerId)
            }
        }
    }

    class Destroy(val ttsSynthesizerId: Int) : TtsIncomingNotification("ITtsDestroyNotification") {
        /**
         * Parsing reads nothing but the id, so a node meant for any of the four id-only commands
         * parses here just as well; the caller must pick the parse that matches the type.
         */
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Destroy {
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing Destroy: 'ttsSynthesizerId'")).asInt()
                return Destroy(ttsSynthesizerId)
            }
        }
    }

    class SetMuted(val ttsSynthesizerId: Int, val muted: Boolean) : TtsIncomingNotification("ITtsSetMutedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetMuted {
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'ttsSynthesizerId'")).asInt()
                // asBoolean gives true for true, the string "true" and any nonzero integer, and
                // false for false, 0, null and other text.
                val muted = (node.get("muted") ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'muted'")).asBoolean()
                return SetMuted(ttsSynthesizerId, muted)
            }
        }
    }

    /**
     * The rate is taken as given, with no range check, so 0 or a negative value reaches whoever
     * handles the message.
     */
    class SetPlaybackRate(val ttsSynthesizerId: Int, val playbackRate: Double) : TtsIncomingNotification("ITtsSetPlaybackRateNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetPlaybackRate {
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'ttsSynthesizerId'")).asInt()
                // asDouble widens an integer such as 2 to 2.0 and parses numeric text such as
                // "1.5"; other text gives 0.0.
                val playbackRate = (node.get("playbackRate") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playbackRate'")).asDouble()
                return SetPlaybackRate(ttsSynthesizerId, playbackRate)
            }
        }
    }

    /**
     * Like the rate, the volume is not clamped: 1.5 or -1 come through unchanged.
     */
    class SetVolume(val ttsSynthesizerId: Int, val volume: Double) : TtsIncomingNotification("ITtsSetVolumeNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetVolume {
                val ttsSynthesizerId = (node.get("ttsSynthesizerId") ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'ttsSynthesizerId'")).asInt()
                val volume = (node.get("volume") ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'volume'")).asDouble()
                return SetVolume(ttsSynthesizerId, volume)
            }
        }
    }
}
