package com.telnetro.readingsystem.base

import android.speech.tts.TextToSpeech
import com.telnetro.core.base.LocalizableString

/**
 * Lets the app adjust how [TelnetroTtsSynthesizer] reads.
 */
interface TelnetroTtsSynthesizerConfigurationListener {
    /**
     * Return true to skip the utterance; it then ends without being spoken.
     */
    fun onShouldSkipUtterance(ttsUtteranceData: TtsUtteranceData): Boolean

    /**
     * Called right before [text] is spoken, so the TextToSpeech can be configured for it.
     */
    fun onBeforeSpeak(synth: TextToSpeech, text: LocalizableString, ttsUtteranceData: TtsUtteranceData)
}
