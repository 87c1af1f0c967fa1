/*
 * Registers the configured reading session with AudioSessionManager's license manager, doing
 * nothing while none is set.
 */
package app.audio

import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioPublicationLoadConfig

class SessionOpener(private val config: WpAudioPublicationLoadConfig) {

    suspend fun openSession() {
        AudioSessionManager.session?.registerSession(
            config.readingSessionOptions, config.hashSignature
        )
    }
}
