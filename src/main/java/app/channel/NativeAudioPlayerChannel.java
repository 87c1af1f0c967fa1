/*
 * Ties a bridge channel to the NATIVE_AUDIO_PLAYER id that getChannelId returns, with a public
 * player field that stays null until a caller assigns it.
 */
package app.channel;

import com.telnetro.nativebridge.message.NativeBridgeChannelId;

public final class NativeAudioPlayerChannel extends NativeBridgeChannel {

    public NativeAudioPlayer player;

    public final NativeBridgeChannelId channelId = NativeBridgeChannelId.NATIVE_AUDIO_PLAYER;

    @Override
    public final NativeBridgeChannelId getChannelId() {
        return channelId;
    }

}
