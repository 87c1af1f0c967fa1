/*
 * Ties a bridge channel to the ANNOTATION_LAYER id that getChannelId returns, and holds
 * MouseEventHandler objects in a map keyed by integer, one handler per key.
 */
package app.channel;

import com.telnetro.nativebridge.message.NativeBridgeChannelId;

import java.util.HashMap;

public final class AnnotationLayerChannel extends NativeBridgeChannel {

    public final NativeBridgeChannelId channelId = NativeBridgeChannelId.ANNOTATION_LAYER;

    public final HashMap<Integer, MouseEventHandler> handlers = new HashMap<>();

    @Override
    public final NativeBridgeChannelId getChannelId() {
        return channelId;
    }

}
