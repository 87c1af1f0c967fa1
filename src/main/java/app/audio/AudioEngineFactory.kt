/*
 * Builds a new TelnetroAudioPlayerImpl from the stored context, config and resource provider on
 * every invocation, so AudioSessionManager.replaceEngine can create a replacement engine when it
 * needs one.
 */
package app.audio

import android.content.Context
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.audio.TelnetroAudioPlayerConfig

class AudioEngineFactory(
    private val context: Context,
    private val config: TelnetroAudioPlayerConfig,
    private val provider: ResourceProvider
) : () -> TelnetroAudioPlayerImpl {

    override fun invoke(): TelnetroAudioPlayerImpl {
        return TelnetroAudioPlayerImpl(
            context = context,
            config = config,
            resourceProvider = provider
        )
    }
}
