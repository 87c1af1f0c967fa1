package playback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.KeyEvent
import app.audio.AudioTimeline2
import app.audio.PlaybackAudioTimelinePosition
import app.audio.PlaybackTime
import app.bridge.MediaPositionComparator
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.audio.TelnetroMediaCommands
import com.telnetro.readingsystem.audio.TelnetroMediaSessionMetadata
import com.telnetro.readingsystem.audio.MediaSessionTimelineMode
import com.telnetro.readingsystem.audio.commands.SeekCommand
import com.telnetro.readingsystem.audio.commands.SkipCommand
import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import syncmedia.SectionRangeResolver
import syncmedia.SimpleSectionResolver
import syncmedia.TimelinePositionResolver

/**
 * Connects an [AudioPlayer] to Android's MediaSession.
 *
 * - Forwards engine events to the app through [PlaybackCallbacks].
 * - Translates between sync timeline positions/ranges and audio positions using [MediaSessionTimelineMode].
 * - Publishes metadata, playback state, available actions and custom actions to the MediaSession.
 * - Updates the media notification and handles transport and custom commands.
 * - Seek commands validate the segment index and clamp offsets to the segment's duration when available.
 */
internal class MediaSessionController(
    private val context: Context,
    private val mediaSession: MediaSessionCompat,
    mediaStyleNotificationManager: MediaNotifier,
    private val onStopAndClear: () -> Unit,
) {
    private var playbackEngine: AudioPlayer? = null
    private val notificationManager: MediaNotifier = mediaStyleNotificationManager

    /** Base metadata (title, artist, artwork) of the current publication. */
    private var metadata: MediaMetadataCompat? = null

    /** Timeline mapper of the prepared publication. */
    private var timelineMapper: AudioTimeline2? = null

    /** Sync range currently exposed to the MediaSession. */
    private var currentRange: SyncMediaTimelineRangeData? = null

    /** Resolves positions and ranges according to the timeline mode. */
    private var timelineStrategy: TimelinePositionResolver = SimpleSectionResolver()

    /**
     * Mirrors current engine state out to host app.
     */
    interface PlaybackCallbacks {
        /** Called when engine state resets. */
        fun onStateReset()

        /** Called when playback encounters an error. */
        fun onError(error: Exception, segmentIndex: Int, errorType: SyncMediaPlayerErrorType)

        /** Emits the current media position in sync terms. */
        fun onPositionChanged(positionInSyncSegment: SyncMediaTimelinePositionData)

        /**
         * Emits the position together with its absolute offset in ms, the seek state id
         * and the engine's segment offset.
         */
        fun onOriginalSegmentChanged(
            positionInOriginalSegment: SyncMediaTimelinePositionData,
            offsetMs: Int,
            splitSegmentIndex: Int,
            segmentOrdinal: Int,
        )

        /** Called when the active sync range changes. */
        fun onRangeChanged(
            previousSyncRange: SyncMediaTimelineRangeData?,
            currentSyncRange: SyncMediaTimelineRangeData?,
        )

        /** Called when the play state changes, with an optional reason. */
        fun onPlayStateChanged(
            ready: Boolean,
            reason: Int?,
        )

        /** Called when the engine enters or leaves the end of the timeline. */
        fun onBufferingChanged(isBuffering: Boolean)

        /** Called when the seek identified by the seek state id starts or finishes. */
        fun onSeekCompleted(ordinalIndex: Int, isReady: Boolean)

        /** Forwards a progress event of the engine. */
        fun onSegmentChanged(bufferedPercent: Int, offsetMs: Int, splitSegmentIndex: Int, segmentOrdinal: Int)

        /** Determines if Playback is playing or not */
        fun isPlaying(): Boolean

        /** Triggered when a seek to the given position is requested. */
        fun onSeekRequested(segment: SyncMediaTimelinePositionData)

        /** Forwards a seek state event of the engine. */
        fun onSeekStateUpdated(splitSegmentIndex: Int, segmentOrdinal: Boolean)

        /** Ask host app to move to the next segment */
        fun skipToNextSegment()

        /** Ask host app to move to the previous segment */
        fun skipToPreviousSegment()

        /** Request the host app to begin playing */
        fun onPlay2()

        /** Request the host app to pause playing */
        fun onPause2()
    }

    /**
     * Adapter that forwards playback events from engine into application control flow.
     */
    private inner class CallbacksForwarder(private val callbacks: PlaybackCallbacks) : AudioPlayer.PlayerCallbacks {
        override fun onSegmentProgress(
            bufferedPercent: Int,
            offsetMs: Int,
            splitSegmentIndex: Int,
            segmentOrdinal: Int
        ) {
            callbacks.onSegmentChanged(bufferedPercent, offsetMs, splitSegmentIndex, segmentOrdinal)
        }

        override fun onReadyChanged(ready: Boolean, reason: Int?) {
            callbacks.onPlayStateChanged(ready, reason)
        }

        override fun onPositionUpdated(
            position: SyncMediaTimelinePositionData,
            offsetMs: Int,
            splitSegmentIndex: Int,
            segmentOrdinal: Int
        ) {
            // The position is forwarded before the range is updated, so onOriginalSegmentChanged
            // always precedes the matching onRangeChanged.
            callbacks.onOriginalSegmentChanged(position, offsetMs, splitSegmentIndex, segmentOrdinal)
            updatePosition(position)
        }

        /**
         * The end-of-timeline flag is reported through onBufferingChanged.
         */
        override fun onSegmentActiveChanged(inSegment: Boolean) {
            callbacks.onBufferingChanged(inSegment)
        }

        /**
         * True marks a seek starting and false its completion, as emitted from onCommand.
         */
        override fun onSegmentChanged(ordinalIndex: Int, isReady: Boolean) {
            callbacks.onSeekCompleted(ordinalIndex, isReady)
        }

        override fun onError(error: Exception, segmentIndex: Int, errorType: SyncMediaPlayerErrorType) {
            callbacks.onError(error, segmentIndex, errorType)
        }

        override fun onPositionChanged(position: SyncMediaTimelinePositionData) {
            callbacks.onPositionChanged(position)
        }

        override fun onReset() {
            callbacks.onStateReset()
        }

        override fun onBufferingChanged(splitSegmentIndex: Int, segmentOrdinal: Boolean) {
            callbacks.onSeekStateUpdated(splitSegmentIndex, segmentOrdinal)
        }
    }

    /**
     * Bridges MediaSessionCompat callbacks to controller logic (seek, skip, transport actions).
     */
    private inner class MediaSessionCallback : MediaSessionCompat.Callback() {

        /** Prepare from URI but do not start playback. */
        override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {
            super.onPrepareFromUri(uri, extras)
            if (uri == null) return
            prepareFromUri(uri, playWhenReady = false)
        }

        /** Prepare from URI and begin playback when ready. */
        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            super.onPlayFromUri(uri, extras)
            if (uri == null) return
            prepareFromUri(uri, playWhenReady = true)
        }

        /** Handle direct seek requests to an absolute position. */
        override fun onSeekTo(pos: Long) {
            super.onSeekTo(pos)

            // The Long position is narrowed to Int. The strategy decides whether it is read
            // against the whole timeline or the current range.
            val mapper = timelineMapper ?: return
            val target = timelineStrategy.resolvePositionAt(
                rawPositionMs = pos.toInt(),
                currentRange = currentRange,
                mapper = mapper
            )

            // Seeks are handed to the host app and not applied to the engine here.
            playbackCallbacks?.onSeekRequested(target)
        }

        /** Transport: seek forward by the configured duration. */
        override fun onFastForward() {
            seekForward(this@MediaSessionController)
        }

        /** Transport: seek backward by the configured duration. */
        override fun onRewind() {
            seekBackward(this@MediaSessionController)
        }

        /** Transport: skip forward as configured by the skip command. */
        override fun onSkipToNext() = skipForward(this@MediaSessionController)

        /** Transport: skip backward as configured by the skip command. */
        override fun onSkipToPrevious() = skipBackward(this@MediaSessionController)

        override fun onCustomAction(action: String?, extras: Bundle?) {
            when (action) {
                // These ids match the custom actions added in updatePlaybackState.
                CUSTOM_ACTION_FAST_FORWARD -> seekForward(this@MediaSessionController)
                CUSTOM_ACTION_REWIND -> seekBackward(this@MediaSessionController)
                else -> { /* ignore unknown actions */
                }
            }
        }

        /** Request the host app to pause. */
        override fun onPause() {
            playbackCallbacks?.onPause2()
        }

        /** Request the host app to play. */
        override fun onPlay() {
            playbackCallbacks?.onPlay2()
        }

        /** Pause the engine. */
        override fun onStop() {
            // Stop only pauses fully; the player is released elsewhere.
            playbackEngine?.pause(fullPause = true)
        }

        override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
            if (mediaButtonEvent == null) return false

            // Only ACTION_DOWN is acted on, so each press triggers one action. The matching
            // ACTION_UP returns false.
            val event = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            if (event == null || event.action != KeyEvent.ACTION_DOWN) return false

            when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    val cb = playbackCallbacks
                    // Play/pause toggles on the host's isPlaying, not on engine state.
                    if (cb?.isPlaying() == true) {
                        playbackCallbacks?.onPause2()
                    } else {
                        playbackCallbacks?.onPlay2()
                    }
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    playbackCallbacks?.onPlay2()
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    playbackCallbacks?.onPause2()
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_NEXT -> {
                    // Next prefers a fast-forward seek when one is enabled and falls back to the
                    // skip command otherwise.
                    if (!seekForward(this@MediaSessionController)) {
                        skipForward(this@MediaSessionController)
                    }
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                    // Previous mirrors next: rewind if enabled, otherwise skip backward.
                    if (!seekBackward(this@MediaSessionController)) {
                        skipBackward(this@MediaSessionController)
                    }
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {
                    skipForward(this@MediaSessionController)
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> {
                    skipBackward(this@MediaSessionController)
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    seekForward(this@MediaSessionController)
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    seekBackward(this@MediaSessionController)
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_STOP -> {
                    // Consumed without further action.
                    return true
                }

                else -> return false
            }
        }

        /**
         * Handle app-defined custom commands sent over MediaSession.
         * Supported:
         * - COM_TELNETRO_COMMAND_PERFORM_PLAY: Starts playback.
         * - COM_TELNETRO_COMMAND_PERFORM_PAUSE: Pauses the engine.
         * - COMMAND_FORCE_UPDATE_TELNETRO_MEDIA_SESSION: Force sync metadata/state to MediaSession.
         * - COM_TELNETRO_COMMAND_SET_INITIAL_SEEK_STATE_ID: Sets the seek state id used in callbacks.
         * - COM_TELNETRO_COMMAND_SET_VOLUME_VALUE: Sets player volume.
         * - COM_TELNETRO_COMMAND_SET_PLAYBACK_RATE: Sets playback speed (double param).
         * - COM_TELNETRO_COMMAND_SEEK_TO_TIMELINE_POSITION: Seeks to app timeline position (with optional pause).
         * - COM_TELNETRO_COMMAND_STOP_AND_CLEAR: Invokes the stop-and-clear handler.
         */
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            // With no engine or mapper, every command goes to the base implementation, including
            // stop-and-clear.
            val engine = playbackEngine ?: run {
                super.onCommand(command, extras, cb)
                return
            }
            val mapper = timelineMapper ?: run {
                super.onCommand(command, extras, cb)
                return
            }

            when (command) {
                COM_TELNETRO_COMMAND_PERFORM_PLAY -> {
                    // At the end of the timeline, play is handed to engine.onStateChanged() and
                    // the controller is not restarted.
                    if (engine.inSegment) {
                        // At the end of the timeline: let the engine's handler react.
                        engine.onStateChanged()
                    } else {
                        // Mark play as requested and start the playback controller.
                        engine.playRequested = true
                        engine.playbackController.start()
                    }
                }

                COM_TELNETRO_COMMAND_PERFORM_PAUSE -> {
                    engine.pause(fullPause = true)
                }

                COMMAND_FORCE_UPDATE_TELNETRO_MEDIA_SESSION -> {
                    // Publish current MediaSession metadata/state immediately.
                    updatePlaybackState(forceUpdate = true)
                }

                COM_TELNETRO_COMMAND_SET_INITIAL_SEEK_STATE_ID -> {
                    // A command with null extras is dropped silently. cb is never sent a result by
                    // any command handled here.
                    if (extras == null) return
                    // Bundle.getInt returns 0 when the key is absent, so a missing id sets the
                    // seek state id to 0.
                    val index = extras.getInt(COM_TELNETRO_COMMAND_PARAM_SEEK_STATE_ID)
                    engine.currentIndex = index
                }

                COM_TELNETRO_COMMAND_SET_VOLUME_VALUE -> {
                    if (extras == null) return
                    // A missing key reads as 0f.
                    val value = extras.getFloat(COM_TELNETRO_COMMAND_PARAM_VOLUME_VALUE)
                    val player = engine.player ?: return
                    player.setVolume(value)
                }

                COM_TELNETRO_COMMAND_SET_PLAYBACK_RATE -> {
                    if (extras == null) return
                    // A missing key reads as 0.0. The double is narrowed to Float for the player.
                    val value = extras.getDouble(COM_TELNETRO_COMMAND_PARAM_PLAYBACK_RATE)
                    val player = engine.player ?: return
                    player.setPlaybackSpeed(value.toFloat())
                }

                COM_TELNETRO_COMMAND_SEEK_TO_TIMELINE_POSITION -> {
                    if (extras == null) return
                    val paramOriginalSegmentIndex =
                        extras.getInt(COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_INDEX)
                    val paramOriginalSegmentOffsetMs =
                        extras.getInt(COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_OFFSET_MS)
                    // Absent keys read as 0 and false, so a bare command seeks to offset 0 of
                    // segment 0 without pausing.
                    val paramPauseOnSeek = extras.getBoolean(COM_TELNETRO_COMMAND_PARAM_PAUSE_ON_SEEK)
                    val paramSeekStateId = extras.getInt(COM_TELNETRO_COMMAND_PARAM_SEEK_STATE_ID)
                    // The seek state id is stored before any callback, so every event this seek
                    // emits carries it.
                    engine.currentIndex = paramSeekStateId

                    // If requested, pause before seeking.
                    if (paramPauseOnSeek) {
                        engine.pause(fullPause = false)
                    }

                    // Convert app timeline position to engine audio timeline.
                    var mediaItemTimelinePosition = mapper.toAudioPositionFromSync(
                        SyncMediaTimelinePositionData(
                            paramOriginalSegmentIndex,
                            paramOriginalSegmentOffsetMs
                        )
                    )

                    // Without a player the command stops here, after the pause-on-seek step.
                    val player = engine.player ?: return
                    val targetIndex = mediaItemTimelinePosition.audioSegmentIndex
                    // A negative segment index ends the command with no callbacks. The seek state
                    // id and any pause above have already been applied.
                    if (targetIndex < 0) return

                    // Detect end-of-timeline seek (beyond last item).
                    val isEndOfTimeline = mediaItemTimelinePosition == PlaybackAudioTimelinePosition(
                        engine.timeline.segments.size,
                        0
                    )

                    // The end of the timeline is the position (segments.size, 0), one past the
                    // last segment. It is left unclamped so that it still compares equal to that
                    // marker.
                    if (!isEndOfTimeline) {
                        run {
                            val mediaTiming = mediaItemTimelinePosition.offsetWithinSegmentMs
                            val safeIndex = targetIndex
                            // If the segment is missing or its time is not a
                            // PlaybackTime.TimeValue, the bound is 0 and the offset collapses to
                            // the segment start. Example: a bound of 30000 turns an offset of
                            // 45000 into 30000 and an offset of -200 into 0.
                            val safeItemTime = engine.timeline.segments
                                .getOrNull(safeIndex)
                                ?.remainingDuration
                                .let { timeValue ->
                                    if (timeValue is PlaybackTime.TimeValue) {
                                        // A negative time value is treated as 0, so coerceIn
                                        // always gets a non-empty range.
                                        maxOf(timeValue.value, 0)
                                    } else {
                                        0
                                    }
                                }

                            // Clamp the offset to 0..segment duration.
                            val safeSeconds = mediaTiming
                                .coerceIn(0, safeItemTime)
                                .coerceIn(0, safeItemTime)

                            // Replace with clamped position.
                            mediaItemTimelinePosition = PlaybackAudioTimelinePosition(
                                audioSegmentIndex = targetIndex,
                                offsetWithinSegmentMs = safeSeconds
                            )
                        }
                    }

                    // Report that a seek has started, once per pending seek.
                    if (!engine.seekPending) {
                        // The flag makes the start of a seek get reported only once. Further seek
                        // commands that arrive while one is pending reuse it and do not emit a
                        // second true onSegmentChanged.
                        engine.seekPending = true
                        engine.callbacks.onSegmentChanged(
                            engine.currentIndex,
                            true
                        )
                    }

                    // Resolve current position marker.
                    val syncTimelinePosition =
                        engine.timeline.toSyncPosition(mediaItemTimelinePosition)

                    // Emit the position with its absolute offset.
                    engine.callbacks.onPositionUpdated(
                        syncTimelinePosition,
                        engine.timeline.toAbsoluteMs(mediaItemTimelinePosition),
                        engine.currentIndex,
                        engine.getSegmentOffset()
                    )

                    // Emit sync-segment-relative position for segment-level logic.
                    engine.callbacks.onPositionChanged(syncTimelinePosition)

                    // Track whether the target is the end of the timeline.
                    if (engine.inSegment != isEndOfTimeline) {
                        // inSegment tracks whether the position is at the end of the timeline. It
                        // is changed and reported only when it flips, and reaching the end also
                        // pauses fully.
                        engine.inSegment = isEndOfTimeline
                        engine.callbacks.onSegmentActiveChanged(isEndOfTimeline)
                        if (isEndOfTimeline) {
                            // Pause when seeking to the end of the timeline.
                            engine.pause(fullPause = true)
                        }
                    }

                    // Apply seek directly to desired media item position.
                    if (player.currentMediaItemIndex == mediaItemTimelinePosition.audioSegmentIndex) {
                        // Seek within current item if deviation exceeds small epsilon.
                        val currentPosition = player.currentPosition
                        // Within 100 ms of the target no seek is issued; any pending seek is
                        // closed right here with a false onSegmentChanged. Example: the player is
                        // at 5000 and the target is 5080, a gap of 80, so nothing seeks. At 5200
                        // the gap is 200, so it seeks and the pending flag stays set.
                        if (abs(
                                currentPosition - mediaItemTimelinePosition.offsetWithinSegmentMs
                            ) > 100
                        ) {
                            // Same item: seek by offset only. A different item goes through the
                            // two-argument seekTo below, which changes item and offset together.
                            player.seekTo(mediaItemTimelinePosition.offsetWithinSegmentMs.toLong())
                        } else if (engine.seekPending) {
                            // Seek considered complete; reset pending flag.
                            engine.seekPending = false
                            // Notify completion of the seek including seek-state id.
                            engine.callbacks.onSegmentChanged(
                                engine.currentIndex,
                                false
                            )
                        }
                    } else {
                        // Switch items and position in a single call.
                        player.seekTo(
                            mediaItemTimelinePosition.audioSegmentIndex,
                            mediaItemTimelinePosition.offsetWithinSegmentMs.toLong()
                        )
                    }
                }

                COM_TELNETRO_COMMAND_STOP_AND_CLEAR -> {
                    onStopAndClear.invoke()
                }

                else -> {
                    // Delegate unknown commands to the base implementation.
                    super.onCommand(command, extras, cb)
                }
            }
        }
    }

    /**
     * Tracks last notification emission to throttle redundant updates.
     */
    private data class NotificationData(
        val actions: Long,
        val durationMs: Long,
        val positionMs: Long,
        val playbackSpeed: Float,
    )

    /** Last notification payload; used to skip redundant notification updates. */
    private var lastNotificationData: NotificationData? = null

    companion object {
        private const val TAG = "TelnetroReaderFramework"

        /**
         * Ids shared by the custom actions published in the playback state and the onCustomAction
         * handler.
         */
        private const val CUSTOM_ACTION_FAST_FORWARD = "CUSTOM_ACTION_FAST_FORWARD"
        private const val CUSTOM_ACTION_REWIND = "CUSTOM_ACTION_REWIND"

        /**
         * These strings form the command contract with senders, so renaming one breaks existing
         * callers.
         */
        private const val COM_TELNETRO_COMMAND_STOP_AND_CLEAR = "COM_TELNETRO_COMMAND_STOP_AND_CLEAR"
        private const val COM_TELNETRO_COMMAND_SET_PLAYBACK_RATE = "COM_TELNETRO_COMMAND_SET_PLAYBACK_RATE"
        private const val COM_TELNETRO_COMMAND_PARAM_PLAYBACK_RATE = "COM_TELNETRO_COMMAND_PARAM_PLAYBACK_RATE"
        private const val COM_TELNETRO_COMMAND_PERFORM_PLAY = "COM_TELNETRO_COMMAND_PERFORM_PLAY"
        private const val COMMAND_FORCE_UPDATE_TELNETRO_MEDIA_SESSION = "COMMAND_FORCE_UPDATE_TELNETRO_MEDIA_SESSION"
        private const val COM_TELNETRO_COMMAND_SET_VOLUME_VALUE = "COM_TELNETRO_COMMAND_SET_VOLUME_VALUE"
        private const val COM_TELNETRO_COMMAND_PARAM_VOLUME_VALUE = "COM_TELNETRO_COMMAND_PARAM_VOLUME_VALUE"
        private const val COM_TELNETRO_COMMAND_PERFORM_PAUSE = "COM_TELNETRO_COMMAND_PERFORM_PAUSE"
        private const val COM_TELNETRO_COMMAND_SEEK_TO_TIMELINE_POSITION =
            "COM_TELNETRO_COMMAND_SEEK_TO_TIMELINE_POSITION"
        private const val COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_INDEX =
            "COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_INDEX"
        private const val COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_OFFSET_MS =
            "COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_OFFSET_MS"
        private const val COM_TELNETRO_COMMAND_PARAM_PAUSE_ON_SEEK = "COM_TELNETRO_COMMAND_PARAM_PAUSE_ON_SEEK"
        private const val COM_TELNETRO_COMMAND_PARAM_SEEK_STATE_ID = "COM_TELNETRO_COMMAND_PARAM_SEEK_STATE_ID"
        private const val COM_TELNETRO_COMMAND_SET_INITIAL_SEEK_STATE_ID =
            "COM_TELNETRO_COMMAND_SET_INITIAL_SEEK_STATE_ID"

        /**
         * These are shared by every instance and must be set before prepareFromUri, which returns
         * early on a missing timeline mapper, resource provider or callbacks.
         */
        var sessionMetadata: TelnetroMediaSessionMetadata? = null
        var mediaCommands: TelnetroMediaCommands? = null

        var playbackCallbacks: PlaybackCallbacks? = null
        var timelineMode: MediaSessionTimelineMode? = null
        var sharedTimelineMapper: AudioTimeline2? = null
        var resourceProvider: ResourceProvider? = null

        /**
         * Prepare player from a URI.
         * - Validates authority/scheme.
         * - Selects timeline mapping strategy based on [timelineMode].
         * - Attaches callbacks and initializes engine with `playWhenReady`.
         * - Builds the session metadata and shows the notification.
         */
        private fun MediaSessionController.prepareFromUri(
            uri: Uri,
            playWhenReady: Boolean,
        ) {
            // Clearing the cached payload makes the next updatePlaybackState show the notification
            // even if the values match the previous publication.
            lastNotificationData = null

            // Clean existing player before switching to a new source.
            releasePlayer()

            // Only URIs with the framework's scheme and authority are accepted.
            val isShared = uri.scheme == "app" && uri.authority == "telnetro.com"
            if (!isShared) {
                Log.e(
                    TAG,
                    "Unable to prepare from URI: URI $uri is invalid"
                )
                return
            }

            // Ensure session has a quick-access activity intent.
            mediaSession.setSessionActivity(sessionMetadata?.mediaSessionPendingIntent)

            // On these early returns the earlier engine stays assigned with its player already
            // released. timelineMapper is set before the resource provider and callbacks are
            // checked.
            val timeline = sharedTimelineMapper ?: return
            timelineMapper = timeline
            val resourceProvider = resourceProvider ?: return
            val playbackCallbacks = playbackCallbacks ?: return

            // Instantiate engine with resolvers and adapters.
            playbackEngine = AudioPlayer(
                context = context,
                timeline = timeline,
                resourceProvider = resourceProvider,
                playWhenReady = playWhenReady,
                callbacks = CallbacksForwarder(playbackCallbacks),
                sessionStateAdapter = MediaSessionStateAdapter(this),
                playRequestedAdapter = PlayRequestedAdapter(this)
            )

            // Prepare initial MediaMetadataCompat for session.
            metadata = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, sessionMetadata!!.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, sessionMetadata!!.artist)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, sessionMetadata!!.artwork)
                .build()

            // Choose resolver strategy based on mode.
            timelineStrategy = when (timelineMode) {
                is MediaSessionTimelineMode.FullTimeline -> SimpleSectionResolver()
                is MediaSessionTimelineMode.Sections -> SectionRangeResolver()
                // With no timeline mode, the full-timeline resolver is used.
                null -> SimpleSectionResolver()
            }

            // Initial notification.
            notificationManager.showNotification(
                mediaSessionMetadata = sessionMetadata ?: return,
                mediaCommands = mediaCommands ?: return,
                isPlaying = playbackCallbacks.isPlaying(),
            )
        }

        /** Initiates a forward seek by the configured duration. Returns true if handled. */
        private fun seekForward(mediaSessionController: MediaSessionController): Boolean {
            // Returns false when fast-forward is not enabled, so media-button handlers can fall
            // back to skipping.
            if (mediaCommands?.fastForwardCommand is SeekCommand.Enabled) {
                val fastForwardCommand = mediaCommands?.fastForwardCommand
                    as SeekCommand.Enabled
                mediaSessionController.seekRelative(fastForwardCommand.durationMs.toInt())
                return true
            }
            return false
        }

        /** Initiates a backward seek by the configured duration. Returns true if handled. */
        private fun seekBackward(mediaSessionController: MediaSessionController): Boolean {
            // Returns false when rewind is not enabled; the duration is negated to seek backward.
            if (mediaCommands?.rewindCommand is SeekCommand.Enabled) {
                val rewindCommand = mediaCommands?.rewindCommand
                    as SeekCommand.Enabled
                mediaSessionController.seekRelative(-rewindCommand.durationMs.toInt())
                return true
            }
            return false
        }

        /** Move to next segment or section, or seek forward by duration, depending on command config. */
        private fun skipForward(mediaSessionController: MediaSessionController) {
            // With no commands or an unrecognised skip type, nothing happens.
            when (val skipForwardCommand = mediaCommands?.skipForwardCommand) {
                is SkipCommand.Seek -> {
                    mediaSessionController.seekRelative((skipForwardCommand as SkipCommand.Seek).durationMs.toInt())
                }

                is SkipCommand.SkipSegment -> {
                    // Let the host app handle the segment transition.
                    playbackCallbacks?.skipToNextSegment()
                }

                is SkipCommand.SkipSection -> {
                    // Seek to the position resolved from the current range.
                    val mapper = mediaSessionController.timelineMapper ?: return
                    playbackCallbacks?.onSeekRequested(
                        mediaSessionController.timelineStrategy.resolvePositionForRange(
                            currentSyncRange = mediaSessionController.currentRange,
                            timelineMapper = mapper
                        )
                    )
                }

                else -> { /* no-op */
                }
            }
        }

        /** Move to previous segment or section, or seek backward by duration, depending on command config. */
        private fun skipBackward(mediaSessionController: MediaSessionController) {
            when (val skipBackwardCommand = mediaCommands?.skipBackwardCommand) {
                is SkipCommand.Seek -> {
                    mediaSessionController.seekRelative(
                        -(skipBackwardCommand as SkipCommand.Seek).durationMs.toInt()
                    )
                }

                is SkipCommand.SkipSegment -> {
                    // Let the host app handle the segment transition.
                    playbackCallbacks?.skipToPreviousSegment()
                }

                is SkipCommand.SkipSection -> {
                    // Seek to the position resolved from the current range and section starts.
                    val mode = timelineMode ?: return
                    // The target comes from the current range and the section starts. It is sent
                    // to the host like any other seek.
                    val target = mediaSessionController.timelineStrategy.findPositionWithin(
                        syncRange = mediaSessionController.currentRange,
                        sectionStarts = mode.sectionStartPositions
                    )
                    playbackCallbacks?.onSeekRequested(target)
                }

                else -> { /* no-op */
                }
            }
        }
    }

    /**
     * Releases the engine's player and cache and clears the current range.
     */
    fun releasePlayer() {
        // inSegment is cleared and reported first, so listeners do not keep the end-of-timeline
        // state of the released source.
        playbackEngine?.let { engine ->
            if (engine.inSegment) {
                engine.inSegment = false
                engine.callbacks.onSegmentActiveChanged(false)
            }

            // Release ExoPlayer instance.
            engine.player?.release()
            // Nulling the player makes seekRelative and updatePlaybackState fall back to position
            // (0, 0).
            engine.player = null

            engine.playbackController.stop()

            // Release the cache in the background.
            engine.cache?.let { cache ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Cache release runs on a new IO-dispatcher coroutine. It is not awaited, so
                    // it may finish after a new engine has been created.
                    cache.release()
                }
            }
        }

        // No-op if range already cleared.
        if (currentRange != null) {
            currentRange = null
        }
    }

    /**
     * Seek relative to current app position by the specified millisecond offset.
     * Maps current engine position into app timeline, computes target, and delegates to callbacks.
     */
    private fun seekRelative(seconds: Int) {
        // The offset is in milliseconds, taken from the commands' durationMs, and negative values
        // seek backward.
        val engine = playbackEngine ?: return
        val mapper = timelineMapper ?: return
        val player = engine.player

        // Snapshot current engine position or zero if no player yet.
        val currentEnginePosition = player
            ?.let {
                // A Long position above Int.MAX_VALUE ms (about 24.8 days) would wrap when
                // converted.
                PlaybackAudioTimelinePosition(it.currentMediaItemIndex, it.currentPosition.toInt())
            } ?: PlaybackAudioTimelinePosition(0, 0)

        // Compute target in absolute ms, then convert to audio and sync positions.
        val currentAbsoluteMs = mapper.toAbsoluteMs(currentEnginePosition)
        // Example: item 2 at 4000 ms maps to absolute 64000. A +15000 offset targets 79000, which
        // is mapped back to an audio position and then a sync position.
        val desiredAbsoluteMs = currentAbsoluteMs + seconds
        val targetAudioPosition = mapper.toAudioPosition(desiredAbsoluteMs)
        val targetSyncPosition = mapper.toSyncPosition(targetAudioPosition)

        // Request seek via host callbacks
        playbackCallbacks?.onSeekRequested(targetSyncPosition)
    }

    /**
     * Updates current sync range to match the provided sync position, and notifies on change.
     * No-op if position falls inside current range or mapper is unavailable.
     */
    private fun updatePosition(syncPosition: SyncMediaTimelinePositionData) {
        // The range is half-open: start inclusive, end exclusive. Example: for a range from (3, 0)
        // to (5, 0), position (4, 900) keeps it and (5, 0) resolves a new one.
        val mapper = timelineMapper ?: return

        // If already inside range, nothing to do.
        if (currentRange != null &&
            MediaPositionComparator.compare(syncPosition, currentRange!!.start) >= 0 &&
            MediaPositionComparator.compare(syncPosition, currentRange!!.end) < 0
        ) return

        // Resolve range by mapping to audio and selecting proper bounds.
        val audioPosition = mapper.toAudioPositionFromSync(syncPosition)
        // Without a timeline mode the strategy gets an empty list of section starts.
        val newRange = timelineStrategy.resolveRangeForAudio(
            audioPosition = audioPosition,
            sectionStarts = timelineMode?.sectionStartPositions.orEmpty(),
            timelineMapper = mapper
        )

        // Notify only when range actually changes.
        if (newRange != currentRange) {
            // currentRange is updated before the callback, so a listener that reads state sees the
            // new range.
            val previous = currentRange
            currentRange = newRange

            playbackCallbacks?.onRangeChanged(previous, newRange)
        }
    }

    /**
     * Publishes playback state to MediaSession, updates metadata and available actions,
     * and updates the notification when the notification data changed.
     *
     * @param forceUpdate when true, rebuilds metadata and strategy and updates the notification regardless of changes.
     */
    fun updatePlaybackState(forceUpdate: Boolean) {
        playbackEngine ?: return
        val mapper = timelineMapper ?: return

        // Determine play/pause for the session state.
        val stateValue = if (playbackCallbacks?.isPlaying() == true)
            PlaybackStateCompat.STATE_PLAYING
        else
            PlaybackStateCompat.STATE_PAUSED

        // Forcing rebuilds metadata and strategy from the current shared values. Then it
        // recomputes the range from the player position.
        if (forceUpdate) {
            // Rebuild metadata and strategy, then recompute the range from the current position.
            metadata = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, sessionMetadata!!.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, sessionMetadata!!.artist)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, sessionMetadata!!.artwork)
                .build()

            timelineStrategy = when (timelineMode) {
                is MediaSessionTimelineMode.FullTimeline -> SimpleSectionResolver()
                is MediaSessionTimelineMode.Sections -> SectionRangeResolver()
                null -> SimpleSectionResolver()
            }

            // Recompute current range for the new strategy context.
            updatePosition(
                mapper.toSyncPosition(
                    playbackEngine?.player
                        ?.let {
                            PlaybackAudioTimelinePosition(
                                it.currentMediaItemIndex,
                                it.currentPosition.toInt()
                            )
                        } ?: PlaybackAudioTimelinePosition(0, 0)
                )
            )
        }

        // Without a player both values are computed from position (0, 0).
        val audioPosition = playbackEngine?.player
            ?.let {
                PlaybackAudioTimelinePosition(it.currentMediaItemIndex, it.currentPosition.toInt())
            } ?: PlaybackAudioTimelinePosition(0, 0)

        // Position and duration come from the strategy and the section starts, not from the player
        // directly.
        val offsetMs = timelineStrategy.computeStartTimeMs(
            positionOffset = audioPosition,
            sectionStarts = timelineMode?.sectionStartPositions.orEmpty(),
            timelineMapper = mapper
        )

        val durationMs = timelineStrategy.computeEndTimeMs(
            positionOffset = audioPosition,
            sectionStarts = timelineMode?.sectionStartPositions.orEmpty(),
            timelineMapper = mapper
        )

        // Publish the metadata with the current duration.
        val metadataWithDuration = MediaMetadataCompat.Builder(metadata)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
            .build()
        mediaSession.setMetadata(metadataWithDuration)

        // Build available actions based on which commands are enabled.
        var action = if (mediaCommands?.seekBarEnabled == true) {
            PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_SEEK_TO
        } else {
            PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_STOP
        }

        // Fast-forward / rewind exposure based on configured commands.
        if (mediaCommands?.fastForwardCommand is SeekCommand.Enabled) {
            action = action or PlaybackStateCompat.ACTION_FAST_FORWARD
        }
        if (mediaCommands?.rewindCommand is SeekCommand.Enabled) {
            action = action or PlaybackStateCompat.ACTION_REWIND
        }
        // Any configured skip command enables next or previous. The command type only changes what
        // happens on press.
        when (mediaCommands?.skipForwardCommand) {
            is SkipCommand.SkipSection -> action = action or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            is SkipCommand.SkipSegment -> action = action or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            is SkipCommand.Seek -> action = action or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            else -> { /* no-op */
            }
        }
        when (mediaCommands?.skipBackwardCommand) {
            is SkipCommand.SkipSection -> action = action or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            is SkipCommand.SkipSegment -> action = action or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            is SkipCommand.Seek -> action = action or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            else -> { /* no-op */
            }
        }

        // Compose PlaybackState with actions, position and speed.
        val playbackStateBuilder = PlaybackStateCompat.Builder()
            .setActions(action)

        if (mediaCommands != null) {
            // Rewind is added before fast-forward, which fixes the order of the custom actions.
            if (mediaCommands!!.rewindCommand is SeekCommand.Enabled) {
                // Add custom actions to mirror seek commands as MediaSession custom actions.
                playbackStateBuilder
                    .addCustomAction(
                        PlaybackStateCompat.CustomAction.Builder(
                            CUSTOM_ACTION_REWIND,
                            (mediaCommands!!.rewindCommand as SeekCommand.Enabled).audioCommandProperties.title,
                            (mediaCommands!!.rewindCommand as SeekCommand.Enabled).audioCommandProperties.iconResId,
                        )
                            .build()
                    )
            }
            if (mediaCommands!!.fastForwardCommand is SeekCommand.Enabled) {
                playbackStateBuilder
                    .addCustomAction(
                        PlaybackStateCompat.CustomAction.Builder(
                            CUSTOM_ACTION_FAST_FORWARD,
                            (mediaCommands!!.fastForwardCommand as SeekCommand.Enabled).audioCommandProperties.title,
                            (mediaCommands!!.fastForwardCommand as SeekCommand.Enabled).audioCommandProperties.iconResId
                        )
                            .build()
                    )
            }
        }

        // Without a player the speed is 0. Controllers extrapolate position by speed, so a speed
        // of 0 keeps the shown position fixed.
        val playbackSpeed: Float = playbackEngine?.player?.playbackParameters?.speed ?: 0F
        playbackStateBuilder.setState(stateValue, offsetMs, playbackSpeed)

        // Expose the root media id in the playback state extras.
        val extras = Bundle().apply {
            // Publishes the root item id under the PlaybackStateCompat media-id extra key.
            putString("androidx.media.PlaybackStateCompat.Extras.KEY_MEDIA_ID", "ROOT_ITEM_ID")
        }
        playbackStateBuilder.setExtras(extras)

        mediaSession.setPlaybackState(playbackStateBuilder.build())

        // Throttle notification updates unless forced.
        val data = NotificationData(
            actions = action,
            durationMs = durationMs,
            positionMs = offsetMs,
            playbackSpeed = playbackSpeed
        )

        // The notification is refreshed only when actions, duration, position or speed change.
        // While paused with identical values it is skipped.
        if (lastNotificationData == data && !forceUpdate) return

        val currentMetadata = sessionMetadata
        val currentCommands = mediaCommands
        if (currentMetadata != null && currentCommands != null) {
            notificationManager.showNotification(
                isPlaying = playbackCallbacks?.isPlaying() ?: false,
                mediaSessionMetadata = currentMetadata,
                mediaCommands = currentCommands,
            )
        }

        // The payload is recorded even when no notification was shown because metadata or commands
        // were null.
        lastNotificationData = data
    }

    /**
     * Receives the MediaSession's transport and custom commands.
     */
    private val mediaSessionCallback = MediaSessionCallback()

    /**
     * Properties and init blocks run in declaration order. mediaSessionCallback must be declared
     * above this block, or setCallback would receive null.
     */
    init {
        // Attach callback so MediaSession can drive transport commands.
        mediaSession.setCallback(mediaSessionCallback)
    }
}
