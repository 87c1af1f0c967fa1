/*
 * Adapts a connected media playback service to the TelnetroAudioPlayer interface for the single
 * audio timeline given in the config. initialize connects to the service, checks that the timeline
 * is a BaseAudioTimeline, clips the configured session sections to the timeline's end position and
 * hands everything to the service. reload re-prepares the service and seeks back to the time it
 * had before. Two flags gate every command and listener change: after destroy, or while initialize
 * or reload runs, they return without effect, while state getters read straight from
 * session.audioPlayer.
 */
package app.audio

import android.content.Context
import android.net.Uri
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.audio.AudioTimeline
import com.telnetro.readingsystem.audio.TelnetroAudioPlayer
import com.telnetro.readingsystem.audio.TelnetroAudioPlayerConfig
import com.telnetro.readingsystem.audio.TelnetroAudioPlayerException
import com.telnetro.readingsystem.audio.TelnetroMediaCommands
import com.telnetro.readingsystem.audio.TelnetroMediaSession
import com.telnetro.readingsystem.audio.TelnetroMediaSessionMetadata
import com.telnetro.readingsystem.audio.OnMediaPlayerEventListener
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.exception.TelnetroPlayerAlreadyInitializingException
import com.telnetro.readingsystem.exception.TelnetroPlayerDestroyedException
import com.telnetro.readingsystem.exception.PlaybackServiceConnectionFailedException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.flow.first
import playback.MediaSessionController

class TelnetroAudioPlayerImpl(
    context: Context,
    private val config: TelnetroAudioPlayerConfig,
    private val resourceProvider: ResourceProvider,
) : TelnetroAudioPlayer {

    /**
     * Every command, listener list and state value goes through this manager, which is obtained
     * from the context at construction, before initialize runs.
     */
    private val session: MediaPlaybackManager =
        MediaPlaybackManager.getInstance(context)
    override val audioTimeline: AudioTimeline = config.audioTimeline
    /**
     * The adapter is given this player, so the media session it exposes acts on this instance.
     */
    override val mediaSession: TelnetroMediaSession =
        TelnetroMediaSessionAdapter(this)

    /**
     * Set only by destroy and never cleared, so a destroyed player cannot be initialized again.
     */
    private var _destroyed: Boolean = false

    override val destroyed: Boolean
        get() = _destroyed

    /**
     * True only while initialize or reload runs. Both reset it in a finally block, so an exception
     * or early return never leaves commands blocked.
     */
    private var _initializing: Boolean = false

    suspend fun initialize(): TelnetroResult<Unit> {
        if (_destroyed) {
            return TelnetroResult.Error(TelnetroPlayerDestroyedException())
        }
        // A second call made while one is still running fails instead of connecting twice.
        if (_initializing) {
            return TelnetroResult.Error(TelnetroPlayerAlreadyInitializingException())
        }
        _initializing = true
        try {
            val connected = session.connectBrowser()
            // A failed connection ends initialization with an error before any timeline work.
            if (!connected) {
                return TelnetroResult.Error(PlaybackServiceConnectionFailedException())
            }

            session.onPlayerChanged(null)

            val timeline = config.audioTimeline
            // Only a BaseAudioTimeline exposes the index used to find the end position, so any
            // other implementation is rejected here. The outer finally still clears the flag.
            val timelineIndex = (timeline as? BaseAudioTimeline)?.index
                ?: return TelnetroResult.Error(TelnetroAudioPlayerException.InvalidAudioTimelineImplementation())
            val timelineEnd = timelineIndex.endPosition()

            try {
                // Sections are sanitized against the timeline's end, so the ranges passed to the
                // service are derived from this timeline's length.
                val sanitizedSections = TimelineRanges.sanitizeSections(
                    config.mediaSessionTimelineMode,
                    timelineEnd
                )

                session.prepareTimeline(
                    resourceProvider,
                    config.audioTimeline,
                    config.mediaSessionMetadata,
                    config.mediaCommands,
                    sanitizedSections
                )
            } catch (ex: TelnetroAudioPlayerException.UnorderedSectionStartPositions) {
                // This exception is returned unchanged so callers can match on its type. Any other
                // failure from either call is converted by toTelnetroException instead.
                return TelnetroResult.Error(ex)
            } catch (tr: Exception) {
                return TelnetroResult.Error(tr.toTelnetroException())
            }

            return TelnetroResult.Success(Unit)
        } finally {
            _initializing = false
        }
    }

    override fun addOnMediaPlayerEventListener(listener: OnMediaPlayerEventListener) {
        if (_destroyed || _initializing) return
        // The check keeps the same listener from being added twice, so it is called once per
        // event.
        if (!session.stateListeners.contains(listener)) {
            session.stateListeners.add(listener)
        }
    }

    override suspend fun reload() {
        if (_destroyed || _initializing) return

        // Read before the flag is set and the service is re-prepared, so the seek below returns
        // playback to this time.
        val timePriorToReload = approximateElapsedTimeMs
        _initializing = true
        try {
            // Clearing the flag first makes the wait below react only to buffering that follows
            // this prepare request, not to an earlier true value.
            session.bufferingState.value = false
            session.mediaController.mediaController.transportControls?.prepareFromUri(
                Uri.Builder()
                    .scheme("app").apply {
                        authority("telnetro.com")
                    }.build(), null
            )

            // Suspends until the buffering state next becomes true. Only then is the seek issued.
            session.bufferingState.first { it }
            session.audioPlayer.seekToApproximateTimeMs(timePriorToReload)
        } finally {
            _initializing = false
        }
    }

    override fun removeOnMediaPlayerEventListener(listener: OnMediaPlayerEventListener) {
        if (_destroyed || _initializing) return
        // Removing a listener that was never added leaves the list as it was.
        session.stateListeners.remove(listener)
    }

    override fun seekToTimelinePosition(position: SyncMediaTimelinePositionData) {
        if (_destroyed || _initializing) return
        session.audioPlayer.seekToTimelinePosition(position)
    }

    override fun setMediaCommands(mediaCommands: TelnetroMediaCommands) {
        if (_destroyed || _initializing) return
        MediaSessionController.setCommands(mediaCommands)

        // The commands are stored first, then this custom command asks the service to refresh its
        // media session with them.
        session.mediaController.mediaController.sendCommand(
            "COMMAND_FORCE_UPDATE_TELNETRO_MEDIA_SESSION", null, null
        )
    }

    override fun setMediaSessionMetadata(mediaSessionMetadata: TelnetroMediaSessionMetadata) {
        if (_destroyed || _initializing) return
        MediaSessionController.setMetadata(mediaSessionMetadata)

        // This sends the same refresh command as setMediaCommands, after the new metadata is
        // stored.
        session.mediaController.mediaController.sendCommand(
            "COMMAND_FORCE_UPDATE_TELNETRO_MEDIA_SESSION", null, null
        )
    }

    override fun destroy() {
        // The flag is set before teardown, so a repeated destroy, and every gated command, returns
        // at once.
        if (_destroyed) return
        _destroyed = true

        // Teardown runs in this order: the browser is disconnected and marked as not connected, a
        // stop-and-clear command is sent, both listener lists are emptied, and the player is
        // closed last.
        session.mediaBrowser.disconnect()
        session.connected = false

        session.mediaController.mediaController.sendCommand(
            "COM_TELNETRO_COMMAND_STOP_AND_CLEAR",
            null,
            null
        )

        // Clearing both lists means no registered listener is called after destruction.
        session.stateListeners.clear()
        session.sectionListeners.clear()

        session.audioPlayer.onClosed()
    }

    override fun pause() {
        if (_destroyed || _initializing) return
        session.audioPlayer.pause()
    }

    override fun play() {
        if (_destroyed || _initializing) return
        // A play request has no effect while session.userPaused is true.
        if (!session.userPaused) {
            session.audioPlayer.play()
        }
    }

    override fun seekToApproximateTimeMs(approximateTimeMs: Int) {
        if (_destroyed || _initializing) return
        session.audioPlayer.seekToApproximateTimeMs(approximateTimeMs)
    }

    override fun seekToNextSegment() {
        if (_destroyed || _initializing) return
        session.audioPlayer.seekToNextSegment()
    }

    override fun seekToPreviousSegment() {
        if (_destroyed || _initializing) return
        session.audioPlayer.seekToPreviousSegment()
    }

    override fun setMuted(muted: Boolean) {
        if (_destroyed || _initializing) return
        session.audioPlayer.setMuted(muted)
    }

    override fun setPlaybackRate(playbackRate: Double) {
        if (_destroyed || _initializing) return
        session.audioPlayer.setPlaybackRate(playbackRate)
    }

    override fun setVolume(volume: Double) {
        if (_destroyed || _initializing) return
        session.audioPlayer.setVolume(volume)
    }

    /**
     * The getters from here on are not gated by either flag, so they still return player state
     * during initialization and after destroy.
     */
    override val paused: Boolean
        get() = session.audioPlayer.paused

    override val seeking: Boolean
        get() = session.audioPlayer.seeking

    override val ready: Boolean
        get() = session.audioPlayer.ready

    override val buffering: Boolean
        get() = session.audioPlayer.buffering

    override val waitingForReaderViewSynchronization: Boolean
        get() = session.audioPlayer.waitingForReaderViewSynchronization

    override val timelinePosition: SyncMediaTimelinePositionData
        get() = session.audioPlayer.timelinePosition

    override val totalDurationMs: Int
        get() = session.audioPlayer.totalDurationMs

    override val approximateElapsedTimeMs: Int
        get() = session.audioPlayer.approximateElapsedTimeMs

    override val atEnd: Boolean
        get() = session.audioPlayer.atEnd

    override val atStart: Boolean
        get() = session.audioPlayer.atStart

    override val playbackRate: Double
        get() = session.audioPlayer.playbackRate

    override val volume: Double
        get() = session.audioPlayer.volume

    override val muted: Boolean
        get() = session.audioPlayer.muted
}
