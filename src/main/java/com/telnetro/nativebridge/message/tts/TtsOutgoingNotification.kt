/*
 * Writes the reports a TTS synthesizer sends back about its utterances as JSON fields on a Jackson
 * generator. Each subclass calls the base serializer, then writes ttsSynthesizerId and
 * utteranceId, then any extra fields. No method here opens or closes an object, so the caller must
 * wrap the output in one.
 */
package com.telnetro.nativebridge.message.tts

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Progress a TTS synthesizer reports to the reading engine.
 */
sealed class TtsOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * The output order differs from the constructor: utteranceId is written right after the
     * synthesizer id, before charIndex and length.
     */
    class OnUtteranceBoundary(val ttsSynthesizerId: Int, val charIndex: Int, val length: Int, val utteranceId: Int) : TtsOutgoingNotification("ITtsOnUtteranceBoundaryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
            generator.writeFieldName("charIndex")
            generator.writeNumber(charIndex)
            generator.writeFieldName("length")
            generator.writeNumber(length)
        }
    }

    class OnUtteranceEnd(val ttsSynthesizerId: Int, val utteranceId: Int) : TtsOutgoingNotification("ITtsOnUtteranceEndNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
        }
    }

    /**
     * errorMessage goes through writeString, which escapes quotes and control characters, so a
     * message of any content keeps the JSON well formed.
     */
    class OnUtteranceError(val ttsSynthesizerId: Int, val utteranceId: Int, val errorMessage: String) : TtsOutgoingNotification("ITtsOnUtteranceErrorNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
            generator.writeFieldName("errorMessage")
            generator.writeString(errorMessage)
        }
    }

    /**
     * Writes the same two fields as OnUtteranceEnd; only the type name passed to the base class
     * tells them apart.
     */
    class OnUtterancePaused(val ttsSynthesizerId: Int, val utteranceId: Int) : TtsOutgoingNotification("ITtsOnUtterancePausedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
        }
    }
}
