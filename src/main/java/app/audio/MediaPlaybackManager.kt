/*
 * Connects to the app's media browser service, wraps the resulting media controller in a
 * SyncMediaPlayerEngine, and routes MediaSessionController playback callbacks into whichever
 * engine is currently stored in audioPlayerDelegate. Callers must first await connectBrowser,
 * which creates mediaBrowser, mediaController and the first engine once the browser reports it is
 * connected. prepareTimeline then publishes the timeline mapper, resource provider, metadata,
 * commands and mode to MediaSessionController and suspends until a buffering callback reports
 * true. onPlayerChanged swaps in a new engine seeded from a given SyncMediaPlayer, while a
 * HardBlockEvent collector and the userPaused flag hold playback paused, and position callbacks
 * ask LicenseManager to verify the session at most once a second.
 */
package app.audio

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import app.bridge3.SyncMediaPlayer2
import app.bridge3.SyncMediaPlayerEngine
import app.events.EventBus
import app.events.HardBlockEvent
import app.license.LicenseManager
import playback.MediaSessionController
import com.telnetro.core.io.ResourceProvider
import com.telnetro.nativebridge.message.readingsystemengine.SyncMediaDurationChangeData
import com.telnetro.readingsystem.audio.AudioTimeline
import com.telnetro.readingsystem.audio.TelnetroMediaCommands
import com.telnetro.readingsystem.audio.TelnetroMediaSessionMetadata
import com.telnetro.readingsystem.audio.MediaSessionTimelineMode
import com.telnetro.readingsystem.audio.MediaSessionTimelineSectionChangedEventData
import com.telnetro.readingsystem.audio.MediaSessionTimelineSectionChangedListener
import com.telnetro.readingsystem.audio.service.TelnetroMediaBrowserService
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first

/**
 * Acts as its own CoroutineScope on the main dispatcher, so coroutines started with launch from
 * the callbacks below run on the main thread.
 */
class MediaPlaybackManager(private val context: Context) : CoroutineScope {

    companion object {
        private var INSTANCE: MediaPlaybackManager? = null

        /**
         * Returns the cached instance when one exists, so the context argument of later calls is
         * ignored; the first call stores the application context rather than the caller's context.
         */
        fun getInstance(context: Context): MediaPlaybackManager {
            return INSTANCE ?: MediaPlaybackManager(context.applicationContext).also {
                INSTANCE = it
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private val contentStore = LicenseManager.getInstance(context)
    /**
     * Keeps the last original-segment position and the last seeking flag, which onPlayerChanged
     * uses to seed a replacement engine.
     */
    private val rendererState = AudioRendererState(
        timelinePosition = SyncMediaTimelinePositionData(0, 0)
    )

    /**
     * Set by onBufferingChanged and reset to false by prepareTimeline, which suspends until it
     * turns true.
     */
    private val bufferingState = MutableStateFlow(false)

    /**
     * Gets one entry per onSegmentChanged callback and is emptied at the start of each
     * prepareTimeline.
     */
    private val durationChanges = kotlin.collections.ArrayList<SyncMediaDurationChangeData>()
    /**
     * The same list instance is handed to every engine built in this class.
     */
    private val stateListeners = kotlin.collections.ArrayList<SyncMediaPlayerEventListener>()
    private val sectionListeners = kotlin.collections.ArrayList<MediaSessionTimelineSectionChangedListener>()

    /**
     * These three are assigned only inside connectBrowser's connection callback; reading them
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaBrowser: MediaBrowserCompat
    private lateinit var mediaController: MediaControllerBridge
    private lateinit var audioPlayerDelegate: SyncMediaPlayer2

    private var sectionRange: SyncMediaTimelineRangeData? = null
    private var connected = false
    private var timelineMapper: TimelineMapper? = null

    /**
     * Mirrors the blocked flag of the latest HardBlockEvent; while true, neither onPlay nor
     * onPlayerChanged starts playback.
     */
    private var userPaused = false

    init {
        // Each callback reads audioPlayerDelegate at call time, so once onPlayerChanged swaps the
        // engine, later callbacks reach the new one.
        MediaSessionController.playbackCallbacks = object : MediaSessionController.PlaybackCallbacks {

            override fun onPlay() {
                if (userPaused) return
                audioPlayerDelegate.play()
            }

            override fun onPause() {
                audioPlayerDelegate.pause()
            }

            override fun onBufferingChanged(buffering: Boolean, segmentIndex: Int?) {
                // The engine is told the segment is ready before the flow changes, so a true value
                // that releases prepareTimeline arrives after that notification.
                if (segmentIndex != null) {
                    audioPlayerDelegate.onPlaybackReady(segmentIndex)
                }
                bufferingState.value = buffering
            }

            override fun isPlaying(): Boolean {
                return !audioPlayerDelegate.paused
            }

            override fun onRangeChanged(
                currentRange: SyncMediaTimelineRangeData,
                newRange: SyncMediaTimelineRangeData
            ) {
                // The new range is stored before listeners run, and each listener receives its own
                // event object holding both the old and the new range.
                sectionRange = newRange

                sectionListeners.forEach {
                    it.onMediaSessionTimelineSectionChanged(
                        MediaSessionTimelineSectionChangedEventData(
                            currentRange,
                            newRange
                        )
                    )
                }
            }

            override fun onSegmentChanged(
                segmentIndex: Int,
                tickOffset: Int,
                tickDuration: Int,
                playbackRateTickDuration: Int
            ) {
                durationChanges.add(
                    SyncMediaDurationChangeData(
                        segmentIndex,
                        tickDuration
                    )
                )
                audioPlayerDelegate.onTimeUpdate(
                    segmentIndex,
                    tickOffset,
                    tickDuration,
                    playbackRateTickDuration
                )
            }

            override fun onError(
                error: Exception,
                sessionId: Int,
                errorType: SyncMediaPlayerErrorType
            ) {
                audioPlayerDelegate.onError2(error, sessionId, errorType)
            }

            override fun onStateReset() {
                audioPlayerDelegate.onEnded()
            }

            override fun onPlaybackStateChanged(state: Boolean) {
                audioPlayerDelegate.onPlaybackStateChanged(state)
            }

            override fun onPositionChanged(position: SyncMediaTimelinePositionData) {
                audioPlayerDelegate.onTimelinePositionChanged2(position)
            }

            override fun onOriginalSegmentChanged(
                originalSegmentPosition: SyncMediaTimelinePositionData,
                segmentTimelineType: Int,
                uniqueId: Int,
                tick: Int
            ) {
                // Stored so that onPlayerChanged can start the next engine from the last reported
                // original-segment position.
                rendererState.timelinePosition = originalSegmentPosition

                // --- HEARTBEAT ---
                // Legfeljebb másodpercenként egyszer ellenőrizzük a munkamenetet
                val now = System.currentTimeMillis()
                val ago = lastPersistTimeMs
                // With lastPersistTimeMs at 10000, a callback at 10500 checks 11000 < 10500 and
                // skips, while one at 11200 passes; the timestamp advances only when a mapper
                // exists, so the first callback after prepareTimeline sets one can verify at once
                // if a second has passed.
                val wasBefore = ago+1000 < now
                if (wasBefore) {
                    val mapper = timelineMapper
                    if (mapper != null) {
                        // launch returns at once, so the engine update below is not held up by the
                        // verification.
                        launch { contentStore.verifySession(mapper.publicationHashSignature) }
                        lastPersistTimeMs = now
                    }
                }

                audioPlayerDelegate.onTimelinePositionUpdated(
                    originalSegmentPosition,
                    segmentTimelineType,
                    uniqueId,
                    tick
                )
            }
            // Set when the callbacks object is built, so no verification happens within the first
            // second after construction.
            private var lastPersistTimeMs: Long = System.currentTimeMillis()

            override fun onSeekRequested(
                timelinePosition: SyncMediaTimelinePositionData
            ) {
                audioPlayerDelegate.seekToTimelinePosition(timelinePosition)
            }

            override fun skipToPreviousSegment() {
                audioPlayerDelegate.seekToPreviousSegment()
            }

            override fun skipToNextSegment() {
                audioPlayerDelegate.seekToNextSegment()
            }

            override fun onSeekCompleted(previousSegmentIndex: Int, succeeded: Boolean) {
                // Seeking was completed
                audioPlayerDelegate.onSeekCompleted(previousSegmentIndex, succeeded)
            }

            override fun onSeekStateUpdated(timelinePosition: Int, seeking: Boolean) {
                // A user seeking state was updated
                rendererState.buffering = seeking
                audioPlayerDelegate.onSegmentStateChanged(timelinePosition, seeking)
            }
        }
        launchCollector()
    }

    private fun launchCollector() {
        // Runs in a scope of its own rather than this class's; collectLatest cancels a
        // still-running handler when a newer HardBlockEvent arrives.
        CoroutineScope(Dispatchers.Main).launch {
            EventBus.events
                .filterIsInstance<HardBlockEvent>()
                .collectLatest { e ->
                    currentCoroutineContext().ensureActive()
                    userPaused = e.blocked
                    if (e.blocked) {
                        // An unblock only clears userPaused and does not resume playback; the next
                        // onPlay or onPlayerChanged decides that.
                        audioPlayerDelegate.pause()
                    }
                }
        }
    }

    /**
     * Needs connectBrowser to have succeeded, since it reads audioPlayerDelegate and
     * mediaController.
     */
    suspend fun prepareTimeline(
        resourceProvider: ResourceProvider,
        timeline: AudioTimeline,
        sessionMetadata: TelnetroMediaSessionMetadata,
        mediaCommands: TelnetroMediaCommands,
        timelineMode: MediaSessionTimelineMode
    ) {
        // Clearing the flag first means a true value left from an earlier preparation cannot end
        // the wait at the bottom early.
        bufferingState.value = false
        durationChanges.clear()

        // The cast throws ClassCastException for any AudioTimeline that is not an
        // AudioTimelineImpl.
        val timelineMapper = (timeline as AudioTimelineImpl).timelineMapper

        MediaSessionController.sharedTimelineMapper = timelineMapper

        // Frissítjük az AudioController-t is, hogy ő is segédmapper legyen
        val controller = audioPlayerDelegate as? SyncMediaPlayerEngine
        // Only an engine-typed delegate receives the new mapper and has its requested position
        // recomputed from its current timeline position through that mapper.
        if (controller != null) {
            controller.timelineMapper = timelineMapper
            if (timelineMapper != null) {
                controller.setRequestedPosition(timelineMapper.toSyncPosition(controller.getTimelinePosition()))
            }
        }

        this.timelineMapper = timelineMapper

        // These are set before prepareFromUri so that the session side already holds them when
        // preparation is requested.
        MediaSessionController.resourceProvider = resourceProvider
        MediaSessionController.sessionMetadata = sessionMetadata
        MediaSessionController.mediaCommands = mediaCommands
        MediaSessionController.timelineMode = timelineMode

        val mc = mediaController.mediaController

        val tc = mc.transportControls
        // The URI carries nothing specific to this timeline; everything specific was placed on
        // MediaSessionController above.
        val contentUri = Uri.Builder()
            .scheme("app")
            .authority("telnetro.com")
            .build()

        tc?.prepareFromUri(contentUri, null)
        // Megvárjuk, amíg a lejátszó kész állapotot jelez
        bufferingState.first { it }
    }

    /**
     * Returns true at once after a successful connection; on failure connected stays false, so a
     * later call builds a new browser and tries again.
     */
    suspend fun connectBrowser(): Boolean {
        if (connected) {
            return true
        }
        val connResult = suspendCoroutine { continuation ->
            val createAudioController = fun() {
                // The browser's session token is read here, inside the connected callback, not
                // when the browser is built.
                val mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken)
                this.mediaController = MediaControllerBridge(mediaController)

                val audioController = SyncMediaPlayerEngine(
                    this.mediaController,
                    stateListeners,
                    SyncMediaPlayerEngine.InitialState.DEFAULT
                )

                // A legfontosabb: az új segédnak is adjuk oda a tudást!
                audioController.timelineMapper = this.timelineMapper

                // Beállítjuk az indulási pozíciót is a segéden keresztül
                if (this.timelineMapper != null) {
                    audioController.setRequestedPosition(this.timelineMapper!!.toSyncPosition(audioController.getTimelinePosition()))
                }

                this.audioPlayerDelegate = audioController
            }

            mediaBrowser = MediaBrowserCompat(
                context,
                ComponentName(context, TelnetroMediaBrowserService::class.java),
                ConnectionResumer(continuation, createAudioController),
                null
            )
            mediaBrowser.connect()
        }
        connected = connResult
        return connResult
    }

    /**
     * The current engine is closed before any replacement is built, so this needs connectBrowser
     * to have run first.
     */
    fun onPlayerChanged(player: SyncMediaPlayer?) {
        audioPlayerDelegate.onClosed()

        if (player != null) {
            val paused = player.paused
            // For example, a ready player gives false here; with rendererState.buffering still at
            // its initial true, the check below sends the buffering state to the new engine.
            val buffering = !player.ready

            val newState = SyncMediaPlayerEngine.InitialState(
                paused = player.paused,
                seeking = player.seeking && !player.waitingForViewSynchronization,
                ready = player.ready,
                timelinePosition = rendererState.timelinePosition,
                timelineDurationMs = player.timeline.approximateDurationMs,
                approximateElapsedTimeMs = player.approximateElapsedTimeMs,
                atEnd = player.atEnd,
                playbackRate = player.playbackRate,
                volume = player.volume,
                muted = player.muted
            )

            val audioPlayer2 =
                SyncMediaPlayerEngine(mediaController, stateListeners, newState)
            // A legfontosabb: az új segédnak is adjuk oda a tudást!
            audioPlayer2.timelineMapper = this.timelineMapper
            // Beállítjuk az indulási pozíciót is a segéden keresztül
            if (this.timelineMapper != null) {
                audioPlayer2.setRequestedPosition(this.timelineMapper!!.toSyncPosition(audioPlayer2.getTimelinePosition()))
            }
            this.audioPlayerDelegate = audioPlayer2
            if (buffering != rendererState.buffering) {
                // A special section index of -1 triggers a general buffering callback
                audioPlayer2.onSegmentStateChanged(-1, rendererState.buffering)
            }

            // A paused player pauses the new engine; otherwise it plays, unless a hard block is
            // active.
            if (paused) {
                audioPlayer2.pause()
            } else {
                if(!userPaused) audioPlayer2.play()
            }
        } else {

            // Without a player the engine starts from default state, and neither play nor pause is
            // called.
            val initialState = SyncMediaPlayerEngine.InitialState.DEFAULT
            val audioPlayer2 = SyncMediaPlayerEngine(
                mediaController,
                stateListeners,
                initialState
            )
            // A legfontosabb: az új segédnak is adjuk oda a tudást!
            audioPlayer2.timelineMapper = this.timelineMapper
            // Beállítjuk az indulási pozíciót is a segéden keresztül
            if (this.timelineMapper != null) {
                audioPlayer2.setRequestedPosition(this.timelineMapper!!.toSyncPosition(audioPlayer2.getTimelinePosition()))
            }
            audioPlayerDelegate = audioPlayer2
        }
    }

    /**
     * Equality and hashCode cover both mutable fields, so the hash changes whenever either field
     * is assigned.
     */
    private class AudioRendererState(
        timelinePosition: SyncMediaTimelinePositionData
    ) {
        var buffering = true
        var timelinePosition: SyncMediaTimelinePositionData = timelinePosition

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AudioRendererState) return false

            if (buffering != other.buffering) return false
            if (timelinePosition != other.timelinePosition) return false

            return true
        }

        override fun hashCode(): Int {
            var result = buffering.hashCode()
            result = 31 * result + timelinePosition.hashCode()
            return result
        }

        override fun toString(): String {
            return "AudioRendererState(buffering=$buffering, timelinePosition=$timelinePosition)"
        }


    }


    /**
     * Bridges browser connection callbacks to the suspended connectBrowser call, and both fields
     * are cleared after the first outcome.
     */
    private class ConnectionResumer(
        private var continuation: kotlin.coroutines.Continuation<Boolean>?,
        private var callback: (() -> Unit)?
    ) : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // The setup callback runs before resuming, so the resumed coroutine sees the new
            // controller and engine.
            callback?.invoke()
            continuation?.resume(true)
            callback = null
            // Once the fields are cleared, a later suspension or failure callback resumes nothing,
            // so the continuation is resumed at most once.
            continuation = null
        }

        override fun onConnectionSuspended() {
            continuation?.resume(false)
            callback = null
            continuation = null
        }

        override fun onConnectionFailed() {
            continuation?.resume(false)
            callback = null
            continuation = null
        }
    }

}
