package com.telnetro.readingsystem.audio

/**
 * Specifies how the reading system's audio will be rendered.
 *
 * @see SyncMediaAudioRenderer.WebAudioRenderer
 * @see SyncMediaAudioRenderer.NativeAudioRenderer
 */
sealed class SyncMediaAudioRenderer {
    /**
     * Renders audio with a native player backed by an Android MediaSession.
     *
     * @property mediaSessionMetadata Metadata for the media session (title, artist,
     *   artwork, icon, and PendingIntent).
     * @property mediaCommands Callbacks for media commands.
     */
    data class NativeAudioRenderer(
        val mediaSessionMetadata: TelnetroMediaSessionMetadata,
        val mediaCommands: TelnetroMediaCommands,
    ) : SyncMediaAudioRenderer()

    /**
     * Renders audio in the web view.
     */
    object WebAudioRenderer : SyncMediaAudioRenderer()
}
