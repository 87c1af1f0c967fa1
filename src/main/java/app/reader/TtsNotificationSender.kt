package app.reader

import app.channel.TtsSynthesizerRegistry
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks

/**
 * Each callback is sent over ttsChannel. The channelId in the payload names this synthesizer,
 * while ttsChannel.channelId is the target the sender uses.
 */
class TtsNotificationSender(
    private val channelId: Int,
    private val ttsChannel: TtsSynthesizerRegistry
)  : TtsSynthesizerCallbacks {

    override fun onUtteranceError(utteranceId: Int, errorMessage: String) {
        val notification = TtsOutgoingNotification.OnUtteranceError(channelId, utteranceId, errorMessage)
        ttsChannel.sender.send(notification, ttsChannel.channelId)
    }

    /**
     * A null utteranceId is passed through unchanged.
     */
    override fun onUtteranceBoundary(charIndex: Int, length: Int, utteranceId: Int?) {
        val notification = TtsOutgoingNotification.OnUtteranceBoundary(channelId, charIndex, length, utteranceId)
        ttsChannel.sender.send(notification, ttsChannel.channelId)
    }

    override fun onUtteranceEnd(utteranceId: Int) {
        val notification = TtsOutgoingNotification.OnUtteranceEnd(channelId, utteranceId)
        ttsChannel.sender.send(notification, ttsChannel.channelId)
    }

    override fun onUtterancePaused(utteranceId: Int) {
        val notification = TtsOutgoingNotification.OnUtterancePaused(channelId, utteranceId)
        ttsChannel.sender.send(notification, ttsChannel.channelId)
    }

}
