/*
 * Drives an Android TextToSpeech engine from a queue of utterance sections and reports progress
 * through TtsSynthesizerCallbacks. addUtterance splits each utterance's text into sections the
 * engine accepts and appends them to the queue. speakNextUtterance speaks the queue head with
 * QUEUE_FLUSH, and the engine's onDone removes that head and speaks the next one, so the engine
 * holds at most one section. Each engine callback is relaunched on the main dispatcher and ignored
 * unless its id equals activeUtteranceId, which clearAndPause and onDone reset. init must run
 * first to register the listener, and destroy shuts everything down.
 */
package com.telnetro.readingsystem.base

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import app.reader.TtsUtteranceSection
import app.tts.UtteranceErrorNotifier
import com.telnetro.core.base.LocalizableString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Locale
import kotlin.coroutines.CoroutineContext

class TelnetroTtsSynthesizer(textToSpeech: TextToSpeech) :
    UtteranceProgressListener(), TtsSynthesizer, CoroutineScope {

    /**
     * Nullable so destroy can drop the engine; every engine call goes through ?. and does nothing
     * afterwards.
     */
    private var textToSpeech: TextToSpeech? = textToSpeech
    private var configurationListener: TelnetroTtsSynthesizerConfigurationListener? = null
    internal var callbacks: TtsSynthesizerCallbacks? = null
    /**
     * speakNextUtterance does nothing while this is false; play sets it, and pause, onStop and
     * clearAndPause clear it.
     */
    private var playing = false
    private var muted = false
    /**
     * Character position in the head section's trimmed text where speech last reached;
     * speakNextUtterance skips that many extra characters, so play after pause resumes near that
     * point.
     */
    private var utteranceOffset: Int = 0
    /**
     * Holds utteranceOffset as it was when the current text went to the engine, because range
     * callbacks count from the start of that trimmed text.
     */
    private var spokenTextOffset: Int = 0
    /**
     * Read once; the chunking in addUtterance and the boundary arithmetic in onRangeStart both
     * rely on this same value.
     */
    private val maxSpeechInputLength = TextToSpeech.getMaxSpeechInputLength()
    private var volume = 1.0
    private var utteranceCounter = 0

    /**
     * The head is the section being spoken or the next one to speak; it leaves the queue only
     * through onDone or clearAndPause.
     */
    private val utteranceQueue = LinkedList<TtsUtteranceSection>()
    private var activeUtteranceId: String? = null

    private val idSeparator = "-"

    /**
     * Engine callbacks are relaunched here so the queue and flags are handled on the main thread;
     * the SupervisorJob keeps one failed callback from cancelling the others.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Main + SupervisorJob()

    override fun init(callbacks: TtsSynthesizerCallbacks) {
        textToSpeech?.setOnUtteranceProgressListener(this)
        this.callbacks = callbacks
    }

    // The engine-facing id is the utterance id plus a running counter, so stale callbacks can be told apart.
    private fun assignActiveUtteranceId(newUtteranceId: String?) {
        // For utterance id "7", successive calls give "7-0", then "7-1"; null clears the active id
        // and leaves the counter as it is.
        activeUtteranceId = newUtteranceId?.let { "${newUtteranceId}${idSeparator}${utteranceCounter++}" }
    }

    /**
     * Compares the full suffixed id, so a callback from an earlier speak of the same utterance
     * does not match.
     */
    internal fun isActiveUtteranceId(utteranceId: String?): Boolean =
        utteranceId != null && utteranceId == activeUtteranceId

    /**
     * The utterance id without the counter suffix, or null when no utterance is active.
     */
    internal fun getOriginalActiveUtteranceId(): Int? =
        activeUtteranceId?.substringBefore(idSeparator)?.toInt()

    override fun addUtterance(speechData: TtsUtteranceData) {
        val isUtteranceQueueEmpty = utteranceQueue.isEmpty()
        // The skip decision is made once per utterance and copied into every section.
        val shouldSkipUtterance = this.configurationListener?.onShouldSkipUtterance(speechData) == true
        val fullText = speechData.text.value

        val ttsUtteranceSections =
            if (fullText.isEmpty()) {
                listOf(
                    TtsUtteranceSection(
                        sectionOrderInFullData = 0,
                        charOffset = speechData.charOffset,
                        text = speechData.text,
                        shouldSkip = shouldSkipUtterance,
                        originTtsUtteranceData = speechData
                    )
                )
            } else {
                // Split the text into chunks the engine accepts, starting at the chunk holding charOffset.
                val firstChunkIndex = speechData.charOffset / maxSpeechInputLength
                // With a limit of 4000 and charOffset 9500, firstChunkIndex is 2 and sectionOffset
                // is 1500: the first 8000 characters are dropped, and the first section starts
                // 1500 characters into what remains.
                val sectionOffset = speechData.charOffset % maxSpeechInputLength

                buildList<TtsUtteranceSection> {
                    var offset = sectionOffset
                    var text = fullText.drop(firstChunkIndex * maxSpeechInputLength)

                    var chunkIndex = firstChunkIndex

                    // The test is strictly greater, so a remainder of exactly the limit is left
                    // for the final add; only the first section keeps a nonzero offset. For 10000
                    // characters from offset 0 this gives sections 0 and 1 of 4000 characters,
                    // then section 2 of 2000.
                    while (text.length > maxSpeechInputLength) {
                        add(
                            TtsUtteranceSection(
                                sectionOrderInFullData = chunkIndex,
                                charOffset = offset,
                                text = speechData.text.copy(value = text.take(maxSpeechInputLength)),
                                shouldSkip = shouldSkipUtterance,
                                originTtsUtteranceData = speechData
                            )
                        )

                        text = text.drop(maxSpeechInputLength)
                        chunkIndex++
                        offset = 0
                    }

                    if (text.isNotEmpty()) {
                        add(
                            TtsUtteranceSection(
                                sectionOrderInFullData = chunkIndex,
                                charOffset = offset,
                                text = speechData.text.copy(value = text),
                                shouldSkip = shouldSkipUtterance,
                                originTtsUtteranceData = speechData
                            )
                        )
                    }
                }
            }

        ttsUtteranceSections.forEach { utteranceQueue.offer(it) }

        // Speaking starts here only if the queue was empty before; otherwise a section is already
        // in progress and onDone will reach the new ones.
        if (playing && isUtteranceQueueEmpty && utteranceQueue.isNotEmpty()) {
            speakNextUtterance()
        }
    }

    override fun clearAndPause() {
        // The active id is cleared before stop, so the engine's stop or done callbacks for the
        // current text are ignored.
        playing = false
        assignActiveUtteranceId(null)
        textToSpeech?.stop()
        utteranceQueue.clear()
        utteranceOffset = 0
    }

    override fun destroy() {
        // Clearing first means no queued section is spoken; cancelling the scope at the end drops
        // callback coroutines that have not run yet.
        clearAndPause()
        textToSpeech?.setOnUtteranceProgressListener(null)
        textToSpeech?.shutdown()
        callbacks = null
        this.configurationListener = null
        this.textToSpeech = null
        this.cancel()
    }

    override fun onDone(utteranceId: String?) {
        launch {
            if (utteranceId == null || utteranceId != activeUtteranceId) return@launch

            // checkNotNull cannot fail, because the guard above has just matched the active id
            // against a non-null id.
            val actualUtteranceId = checkNotNull(activeUtteranceId?.substringBefore(idSeparator)?.toInt())
            assignActiveUtteranceId(null)
            utteranceQueue.poll()

            val nextUtteranceId = utteranceQueue.peek()?.originTtsUtteranceData?.id

            // The end is reported once per utterance: never between two sections of the same data
            // id, only when the next section belongs to another utterance or the queue is empty.
            if (nextUtteranceId == null || nextUtteranceId != actualUtteranceId) {
                callbacks?.onUtteranceEnd(actualUtteranceId)
            }

            utteranceOffset = 0

            speakNextUtterance()
        }
    }

    @Deprecated("Use the new onError(utteranceId: String?, errorCode: Int) instead")
    override fun onError(utteranceId: String?) {
        // Both overloads pass the raw engine id and the error code, null for this older overload,
        // to UtteranceErrorNotifier on the main dispatcher.
        launch(
            block = UtteranceErrorNotifier(
                synthesizer = this@TelnetroTtsSynthesizer,
                utteranceId = utteranceId,
                errorCode = null
            )
        )
    }

    override fun onError(utteranceId: String?, errorCode: Int) {
        launch(
            block = UtteranceErrorNotifier(
                synthesizer = this@TelnetroTtsSynthesizer,
                utteranceId = utteranceId,
                errorCode = errorCode
            )
        )
    }

    override fun onStart(utteranceId: String?) {}

    override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
        super.onRangeStart(utteranceId, start, end, frame)
        launch {
            if (utteranceId == null || utteranceId != activeUtteranceId) return@launch

            val actualUtteranceId = checkNotNull(activeUtteranceId?.substringBefore(idSeparator)?.toInt())
            val boundaryLength = end - start
            // For head section 2 with a limit of 4000, charOffset 1500, spokenTextOffset 300 and
            // start 20, the reported position is 8000 + 1500 + 300 + 20 = 9820 in the full
            // utterance text, and utteranceOffset becomes 320. An empty queue reports 0.
            callbacks?.onUtteranceBoundary(
                actualUtteranceId,
                (utteranceQueue.peek()?.let { it.sectionOrderInFullData * maxSpeechInputLength + it.charOffset + spokenTextOffset + start }) ?: 0,
                boundaryLength
            )
            utteranceOffset = spokenTextOffset + start
        }
    }

    override fun onStop(utteranceId: String?, interrupted: Boolean) {
        launch {
            if (utteranceId == null || utteranceId != activeUtteranceId) return@launch
            val actualUtteranceId = checkNotNull(activeUtteranceId?.substringBefore(idSeparator)?.toInt())

            // A stop counts as a pause only while playing is still set, and it then clears
            // playing, so speech resumes only after play.
            if (playing) {
                callbacks?.onUtterancePaused(actualUtteranceId)
                playing = false
            }
        }
    }

    /**
     * Leaves the active id, the queue and utteranceOffset untouched, so play resumes the head
     * section from where range callbacks last reached.
     */
    override fun pause() {
        textToSpeech?.stop()
        playing = false
    }

    override fun play() {
        playing = true
        speakNextUtterance()
    }

    fun setTelnetroTtsSynthesizerConfigurationListener(listener: TelnetroTtsSynthesizerConfigurationListener?) {
        this.configurationListener = listener
    }

    /**
     * Muting and volume take effect only at the next speak call, through its volume parameter.
     */
    override fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    override fun setPlaybackRate(playbackRate: Double) {
        textToSpeech?.setSpeechRate(playbackRate.toFloat())
    }


    override fun setVolume(volume: Double) {
        this.volume = volume
    }

    private fun speakNextUtterance() {
        val nextUtteranceSection = utteranceQueue.peek()

        if (nextUtteranceSection == null || !playing) return

        // After a pause the old id is still active, so speaking continues only when the head
        // belongs to that same utterance; otherwise this returns without speaking.
        activeUtteranceId?.let { activeUtteranceId ->
            val activeUtteranceIdInt = activeUtteranceId.substringBefore(idSeparator).toInt()

            if (activeUtteranceIdInt != nextUtteranceSection.originTtsUtteranceData.id) {
                return
            }
        }

        val locale = nextUtteranceSection.text.lang?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
        textToSpeech?.setLanguage(locale)
        // A fresh suffix on every speak makes callbacks from an earlier speak of this utterance
        // stale, such as the stop caused by pause.
        assignActiveUtteranceId(nextUtteranceSection.originTtsUtteranceData.id.toString())

        val utteranceId = checkNotNull(activeUtteranceId)

        val textToRead = nextUtteranceSection.text.value
        var ttsReadingText = textToRead
        val utteranceOffsetTotal = utteranceOffset + nextUtteranceSection.charOffset
        spokenTextOffset = utteranceOffset

        // With charOffset 1500 and utteranceOffset 320, the first 1820 characters are removed; an
        // offset past the end leaves nothing to read, and a negative one leaves the text whole.
        if (utteranceOffsetTotal > textToRead.length) {
            ttsReadingText = ""
        } else if (utteranceOffsetTotal >= 0) {
            ttsReadingText = ttsReadingText.removeRange(0, utteranceOffsetTotal)
        }

        // Skipped or exhausted sections go through onDone just like finished ones, which advances
        // the queue and fires the end callback asynchronously.
        if (ttsReadingText.isEmpty() || nextUtteranceSection.shouldSkip) {
            onDone(activeUtteranceId)
            return
        }

        val updatedTextToRead = LocalizableString(
            dir = nextUtteranceSection.text.dir,
            lang = nextUtteranceSection.text.lang,
            value = ttsReadingText
        )

        // The listener receives the engine, the trimmed text and the source data just before
        // speaking.
        this.textToSpeech?.let { textToSpeech ->
            this.configurationListener?.onBeforeSpeak(
                synth = textToSpeech,
                text = updatedTextToRead,
                ttsUtteranceData = nextUtteranceSection.originTtsUtteranceData
            )
        }

        this.textToSpeech?.let { textToSpeech ->
            val speechParams = Bundle().apply {
                this.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, if (muted) 0f else volume.toFloat())
            }

            // QUEUE_FLUSH discards anything the engine still holds, so speaking order comes only
            // from utteranceQueue, and the suffixed id ties the engine's callbacks to this speak.
            textToSpeech.speak(
                ttsReadingText,
                TextToSpeech.QUEUE_FLUSH,
                speechParams,
                utteranceId
            )
        }
    }
}
