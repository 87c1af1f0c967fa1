/*
 * Relays text-to-speech synthesizer callbacks back across the bridge. Each callback wraps its
 * arguments in a TtsOutgoingNotification that carries this sender's channelId, then sends it
 * through the registry's bridgeInput. The send is addressed to the registry's own channelId, which
 * is a separate value from the channelId in the payload.
 */
package app.reader

import app.channel.TtsSynthesizerRegistry
import app.channel.send
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks

class TtsNotificationSender(
    private val channelId: Int,
    private val ttsChannel: TtsSynthesizerRegistry
)  : TtsSynthesizerCallbacks {

    override fun onUtteranceError(utteranceId: Int, errorMessage: String) {
        val notification = TtsOutgoingNotification.OnUtteranceError(channelId, utteranceId, errorMessage)
        ttsChannel.bridgeInput.send(notification, ttsChannel.channelId)
    }

    override fun onUtteranceBoundary(utteranceId: Int, charIndex: Int, length: Int) {
        // This notification takes utteranceId last, after charIndex and length, unlike the other
        // notifications, which take it second.
        val notification = TtsOutgoingNotification.OnUtteranceBoundary(channelId, charIndex, length, utteranceId)
        ttsChannel.bridgeInput.send(notification, ttsChannel.channelId)
    }

    override fun onUtteranceEnd(utteranceId: Int) {
        val notification = TtsOutgoingNotification.OnUtteranceEnd(channelId, utteranceId)
        ttsChannel.bridgeInput.send(notification, ttsChannel.channelId)
    }

    override fun onUtterancePaused(utteranceId: Int) {
        val notification = TtsOutgoingNotification.OnUtterancePaused(channelId, utteranceId)
        ttsChannel.bridgeInput.send(notification, ttsChannel.channelId)
    }

}
