/*
 * Sends a custom command through the wrapped media controller, packing the given seek state id
 * into a bundle under a fixed key and passing no result receiver.
 */
package app.audio

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat

class MediaControllerBridge(val mediaController: MediaControllerCompat) {

    fun sendInitialSeekState(seekStateId: Int) {
        val bundle = Bundle().apply {
            putInt(
                "COM_TELNETRO_COMMAND_PARAM_SEEK_STATE_ID",
                seekStateId,
            )
        }

        mediaController.sendCommand(
            "COM_TELNETRO_COMMAND_SET_INITIAL_SEEK_STATE_ID",
            bundle,
            null,
        )
    }
}
