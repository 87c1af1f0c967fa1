/*
 * Base for bridge channels: it holds the sender that subclasses talk through and tags one-way
 * messages with the subclass's channelId. The two extensions take the channel id explicitly.
 */
package app.channel

import app.bridge2.NativeBridgeRequestSender
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage

abstract class NativeBridgeChannel {
    /**
     * Must be assigned from outside before first use.
     */
    lateinit var bridgeInput: NativeBridgeRequestSender

    fun send(notification: NativeBridgeMessage) {
        requireBridgeInput().sendMessage(notification, channelId)
    }

    /**
     * Reads the lateinit field, so it throws UninitializedPropertyAccessException instead of
     * returning null when the sender is unset.
     */
    fun requireBridgeInput(): NativeBridgeRequestSender {
        return bridgeInput
    }

    open fun onReset() {

    }

    abstract val channelId: NativeBridgeChannelId
}

fun NativeBridgeRequestSender.send(notification: NativeBridgeMessage, channelId: NativeBridgeChannelId) =
    sendMessage(notification, channelId)

fun NativeBridgeRequestSender.request(request: NativeBridgeMessage, channelId: NativeBridgeChannelId) =
    sendRequest(request, channelId)

