package com.telnetro.readingsystem.base

/**
 * How a [TtsSynthesizer] reports the progress of an utterance back to the reading engine.
 */
interface TtsSynthesizerCallbacks {
    /**
     * A word (or other boundary) starts at [charIndex] in the utterance text and is [length]
     * characters long.
     */
    fun onUtteranceBoundary(utteranceId: Int, charIndex: Int, length: Int)

    fun onUtteranceEnd(utteranceId: Int)

    fun onUtteranceError(utteranceId: Int, errorMessage: String)

    fun onUtterancePaused(utteranceId: Int)
}
