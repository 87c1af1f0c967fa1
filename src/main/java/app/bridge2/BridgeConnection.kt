/*
 * Carries messages from native code to the web reader as numbered envelopes. sendMessage sends
 * notifications, and sendRequest sends requests whose deferred results are kept in pendingRequests
 * under the envelope id. Until isBridgeReady is set, envelopes wait in pendingEnvelopes; after
 * that, each one goes straight to envelopeListener. Once isDestroyed is set, notifications are
 * dropped, with a warning in debug builds, and requests fail at once with
 * BridgeDestroyedException.
 */
package app.bridge2

import android.util.Log
import app.bridge.NativeBridgeSerializer
import app.channel.ReaderComponents
import app.reader.ReadingSystemLicenseHolder
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.exception.BridgeDestroyedException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class BridgeConnection(
    val channels: ReaderComponents,
    var onDestroyed: (() -> Unit)?,
    var envelopeListener: ((NativeBridgeEnvelope) -> Unit)?
): NativeBridgeRequestSender, CoroutineScope {
    /**
     * Coroutines launched in this scope run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    var isDestroyed = false
    var isBridgeReady = false

    val pendingRequests = HashMap<Int, CompletableDeferred<NativeBridgeMessage>>()
    val pendingEnvelopes = mutableListOf<NativeBridgeEnvelope>()
    /**
     * One counter numbers both notifications and requests, starting at 1: a sendMessage followed
     * by a sendRequest uses ids 1 and 2.
     */
    private var nextEnvelopeId = 1

    val bridgeGroup = channels.navigation
    val messageSink = channels.bookmarks
    val messageRouter = channels.playback
    val eventRouter = channels.timeline
    val consoleSink = channels.searchController
    val lifecycleSink = channels.pageNavigator
    val resourceSink = channels.search
    val storageSink = channels.nativeAudioPlayerChannel

    /**
     * Registers this connection as the channels' input before anything is sent, then configures
     * annotations with the license options.
     */
    init {
        channels.setInput(this)
        channels.annotations.configure(ReadingSystemLicenseHolder.createLicenseOptions())
    }

    override fun sendMessage(request: NativeBridgeMessage, channelId: NativeBridgeChannelId) {
        runIfNotDestroyed {
            dispatchEnvelope(NativeBridgeEnvelope(nextEnvelopeId++, NativeEnvelopeType.NOTIFICATION, request, channelId))
        }
    }

    fun runIfNotDestroyed(action: () -> Unit) {
        if (isDestroyed) {
            pendingRequests.clear()
            val log = ConsoleNotification(ConsoleNotificationLogType.WARN, "Bridge was destroyed, create new instance of TelnetroReadingSystemView in order to use the reader!")
            // The warning reaches Logcat only when debugging is enabled; otherwise the call is
            // dropped silently.
            if(TelnetroReaderFramework.debugEnabled) {
                Log.d("TelnetroWebViewConsole", NativeBridgeSerializer.serialize(log))
            }
            return
        }
        action()
    }

    fun dispatchEnvelope(envelope: NativeBridgeEnvelope) {
        if (isBridgeReady) {
            // With no listener set, a ready bridge discards the envelope.
            envelopeListener?.let { it(envelope) }
        } else {
            pendingEnvelopes.add(envelope)
        }
    }

    override fun sendRequest(request: NativeBridgeMessage, channelId: NativeBridgeChannelId): CompletableDeferred<NativeBridgeMessage> {
        if (isDestroyed) {
            // Returns an already-failed deferred instead of throwing, so callers see the error
            // when they await it.
            val request = CompletableDeferred<NativeBridgeMessage>()
            request.completeExceptionally(BridgeDestroyedException())
            return request
        }

        val messageId = nextEnvelopeId++
        val envelope = NativeBridgeEnvelope(messageId, NativeEnvelopeType.REQUEST, request, channelId)

        val request = CompletableDeferred<NativeBridgeMessage>()
        // The deferred stays in this map, keyed by the envelope id, until it is removed;
        // BridgeDestroyAction fails every entry still held.
        pendingRequests[messageId] = request

        dispatchEnvelope(envelope)
        return request
    }
}
