/*
 * Sends bridge messages on a given channel in two ways: sendRequest returns a CompletableDeferred
 * the caller can await, while sendMessage gives back no handle.
 */
package app.bridge2;

import com.telnetro.nativebridge.message.NativeBridgeChannelId;
import com.telnetro.nativebridge.message.NativeBridgeMessage;

import kotlinx.coroutines.CompletableDeferred;

public interface NativeBridgeRequestSender {

    CompletableDeferred sendRequest(NativeBridgeMessage request,
                                    NativeBridgeChannelId channelId
            );

    void sendMessage(NativeBridgeMessage message, NativeBridgeChannelId channelId);
}
