package com.telnetro.readingsystem.audio

import android.content.Context
import app.audio.AudioEngineFactory
import app.audio.AudioSessionManager
import app.audio.BaseAudioTimeline
import app.audio.SessionOpener
import app.hashing.WpPublication
import app.license.LicenseManager
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.AudioReadingSystemEngineUninitializedException
import com.telnetro.readingsystem.exception.AudioTimelineIncorrectType
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubAudioPublication
import com.telnetro.readingsystem.formatadapter.epub.EpubMediaOverlayLoadConfig
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioPublication
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioPublicationEntryPoint
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioPublicationLoadConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Entry point for audio-only reading. The state lives in AudioSessionManager, so these properties
 * only read it back.
 */
object AudioReadingSystemEngine {

    /**
     * Indicates if the ReadingSystem has been initialized
     * via a call to [AudioReadingSystemEngine.initialize].
     */
    val initialized: Boolean
        get() = AudioSessionManager.initialized

    /**
     * Indicates if there is a call to [AudioReadingSystemEngine.createAudioPlayer] in progress.
     *
     * This value is true after a call to [AudioReadingSystemEngine.createAudioPlayer] until the
     * [TelnetroAudioPlayer] was created.
     */
    val createAudioPlayerPending: Boolean
        get() = AudioSessionManager.replacing

    /**
     * The currently active audio player.
     *
     * This value is null until a successful call to [AudioReadingSystemEngine.createAudioPlayer].
     */
    val activeAudioPlayer: TelnetroAudioPlayer?
        get() = AudioSessionManager.engine

    /**
     * The application context is stored rather than the given one, so a short-lived context passed
     * in is not held on to.
     */
    fun initialize(context: Context) {
        AudioSessionManager.appContext = context.applicationContext

        // The session is only assigned when an application context is present.
        AudioSessionManager.appContext?.let {
            AudioSessionManager.session = LicenseManager.getInstance(it)
        }

        // loadWpAudioPublication checks this flag. createAudioPlayer checks the stored context
        // instead.
        AudioSessionManager.initialized = true
    }

    /**
     * Load an [EpubAudioPublication] from an [EpubMediaOverlayLoadConfig] instance.
     *
     * The [EpubMediaOverlayLoadConfig] can be used to configure a number of different options
     * to influence how the [com.telnetro.readingsystem.base.reader.ReaderPublication] behaves.
     *
     * [loadEpubMediaOverlayAudioPublication] is a suspend function that must be called from a
     * Kotlin coroutine.
     */
    suspend fun loadEpubMediaOverlayAudioPublication(config: EpubMediaOverlayLoadConfig):
            TelnetroResult<EpubAudioPublication> = AudioSessionManager.loadPublication(config)

    /**
     * Loads a [WpAudioPublication] from a [WpAudioPublicationLoadConfig].
     *
     * The [WpAudioPublicationLoadConfig] can be used to configure a number of different options
     * regarding the loading of the publication, as well as the configuration of the
     * [WpAudioPublication].
     */
    fun loadWpAudioPublication(config: WpAudioPublicationLoadConfig): TelnetroResult<WpAudioPublication> {
        // An uninitialized engine is reported as an error result rather than thrown.
        if (!initialized) return TelnetroResult.Error(AudioReadingSystemEngineUninitializedException())

        // Any Throwable from the loaders becomes an Error result, so callers never receive an
        // exception from this method.
        val publication = try {
            val publication = when (val entryPoint = config.entryPoint) {
                is WpAudioPublicationEntryPoint.PublicationManifest ->
                    WpPublication.Loader.loadFromManifest(
                        config.resourceProvider,
                        entryPoint.url,
                        config.hashSignature,
                        true
                    )

                is WpAudioPublicationEntryPoint.PrimaryEntryPage ->
                    WpPublication.Loader.loadFromEntryPage(
                        config.resourceProvider,
                        entryPoint.url,
                        config.hashSignature
                    )

                // Lpf is a singleton entry point with no URL, so loading goes through the resource
                // provider alone.
                WpAudioPublicationEntryPoint.Lpf ->
                    WpPublication.Loader.loadFromProvider(
                        config.resourceProvider,
                        config.hashSignature
                    )
            }

            TelnetroResult.Success(publication)
        } catch (err: Throwable) {
            TelnetroResult.Error(err.toTelnetroException())
        }

        // SessionOpener is only started for a successful load. It runs on the main dispatcher
        // after this method has already returned the result.
        if (publication is TelnetroResult.Success) {
            MainScope().launch {
                SessionOpener(config)
            }
        }

        return publication
    }

    /**
     * This method will create a new [TelnetroAudioPlayer]
     *
     * [createAudioPlayer] is a suspend function that must be called from a Kotlin coroutine.
     *
     * The created player can be retrieved via [activeAudioPlayer].
     */
    suspend fun createAudioPlayer(telnetroAudioPlayerConfig: TelnetroAudioPlayerConfig): TelnetroResult<TelnetroAudioPlayer> {
        // A missing application context means initialize was never called.
        val context = AudioSessionManager.appContext
        if (context == null) {
            return TelnetroResult.Error(AudioReadingSystemEngineUninitializedException())
        }

        val audioTimeline = telnetroAudioPlayerConfig.audioTimeline
        // Only a BaseAudioTimeline that has a resource provider is accepted. Any other timeline
        // gets AudioTimelineIncorrectType.
        if (audioTimeline is BaseAudioTimeline && audioTimeline.resourceProvider != null) {
            // The non-null assertion is needed because the null check above does not smart-cast a
            // property of another class.
            return AudioSessionManager.replaceEngine(AudioEngineFactory(context,
                telnetroAudioPlayerConfig,
                audioTimeline.resourceProvider!!))
        }

        return TelnetroResult.Error(AudioTimelineIncorrectType())
    }

    /**
     * Destroy the currently active [TelnetroAudioPlayer].
     *
     * This will reset [activeAudioPlayer] to null.
     */
    fun destroyAudioPlayer() {
        // The player is destroyed before the reference is cleared. With no active player this
        // method does nothing.
        AudioSessionManager.engine?.destroy()
        AudioSessionManager.engine = null
    }
}
