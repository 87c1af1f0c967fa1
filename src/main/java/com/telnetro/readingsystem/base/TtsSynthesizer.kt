package com.telnetro.readingsystem.base

/**
 * Speaks the utterances the reading engine hands over for a TTS sync media timeline. The engine
 * decides what to read; the synthesizer reports progress through [TtsSynthesizerCallbacks].
 */
interface TtsSynthesizer {
    fun init(callbacks: TtsSynthesizerCallbacks)

    fun addUtterance(speechData: TtsUtteranceData)

    fun play()

    fun pause()

    fun clearAndPause()

    fun setMuted(muted: Boolean)

    fun setVolume(volume: Double)

    fun setPlaybackRate(playbackRate: Double)

    fun destroy()
}
