package app.tts

import com.telnetro.readingsystem.base.TelnetroTtsSynthesizer
import kotlinx.coroutines.CoroutineScope

/**
 * Reports a playback error to the synthesizer callbacks if the failed utterance is still the active one.
 */
class UtteranceErrorNotifier(
    private val synthesizer: TelnetroTtsSynthesizer,
    private val utteranceId: String?,
    private val errorCode: Int?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An error for an utterance that is no longer active is dropped silently.
        if (!synthesizer.isActiveUtteranceId(utteranceId)) {
            return
        }

        // Throws if no original id exists while the utterance is active.
        val originalUtteranceId = synthesizer.getOriginalActiveUtteranceId()!!

        // Nothing is reported when no callbacks are set.
        synthesizer.callbacks?.onUtteranceError(
            originalUtteranceId,
            "Error while playing utterance id: $originalUtteranceId." +
                " System error code: $errorCode",
        )
    }
}
