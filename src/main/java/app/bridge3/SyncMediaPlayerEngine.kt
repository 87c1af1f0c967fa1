/*
 * Drives playback by sending named commands through the wrapped media controller and mirrors the
 * player's state from the callbacks it receives, re-emitting them as engine events to every
 * registered listener. Seeks go through seekTo, which sets the seeking flag, records the requested
 * audio position and sends a seek command; the flag is cleared when onBufferingChanged reports
 * that buffering has stopped. While the flag is set, timelinePosition reports the requested target
 * rather than the last reported position. Every seek method returns without action until
 * timelineMapper has been assigned. Play and pause update local state as soon as their command is
 * sent.
 */
package app.bridge3

import android.os.Bundle
import app.audio.AudioTimeline2
import app.audio.MediaAudioAttributes
import app.audio.MediaControllerBridge
import app.audio.PlaybackAudioTimelinePosition
import app.audio.PlaybackState
import app.audio.PlaybackTime
import com.telnetro.readingsystem.audio.OnMediaPlayerEventListener
import com.telnetro.readingsystem.base.EngineEventDataObjectType
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData

class SyncMediaPlayerEngine(
  private val mediaController: MediaControllerBridge,
  private val eventListeners: ArrayList<OnMediaPlayerEventListener>,
  initialState: InitialState
) : SyncMediaPlayer2 {

  /**
   * Converts between audio-segment positions and sync timeline positions; while it is null,
   * seekToTimelinePosition, seekToApproximateTimeMs and both segment-step methods return without
   * sending anything.
   */
  var timelineMapper: AudioTimeline2? = null

  private var playbackState = if (initialState.paused) PlaybackState.PAUSED else PlaybackState.PLAYING
  /**
   * Holds the target of the most recent seekTo, already clamped to its segment; it is read only
   * while seeking is true.
   */
  private var requestedPosition = PlaybackAudioTimelinePosition(0, 0)

  /**
   * The private setter notifies listeners only on a real change: onSeeking when the value becomes
   * true and onSeeked when it becomes false, each carrying the current elapsed time and position.
   */
  override var seeking = initialState.seeking
    private set(value) {
      if (field != value) {
        field = value

        eventListeners.forEach {
          if (value) {
            it.onSeeking(SyncMediaEngineEventData(
              type = EngineEventDataType.SYNC_MEDIA_SEEKING,
              approximateElapsedTimeMs = approximateElapsedTimeMs,
              timelinePosition = timelinePosition
            ))
          }
          else {
            it.onSeeked(SyncMediaEngineEventData(
              type = EngineEventDataType.SYNC_MEDIA_SEEKED,
              approximateElapsedTimeMs = approximateElapsedTimeMs,
              timelinePosition = timelinePosition
            ))
          }
        }
      }
    }

  override var ready = initialState.ready
    private set

  override var timelinePosition = initialState.timelinePosition
    private set

    get() = if (seeking) {
      // While a seek is pending, this reports where playback was asked to go, so callers see the
      // target at once; without a mapper it falls back to the stored value.
      timelineMapper?.toSyncPosition(requestedPosition) ?: field
    }
    else {
      field
    }

  override var totalDurationMs = initialState.totalDurationMs
    private set
  override var approximateElapsedTimeMs = initialState.approximateElapsedTimeMs
    private set
  override var atEnd = initialState.atEnd
    private set

  override var playbackRate = initialState.playbackRate
    set(value) {
      // The rate is clamped before it is stored and sent, so 10.0 becomes 5.0 and 0.1 becomes
      // 0.25.
      field = value.coerceIn(0.25..5.0)

      mediaController.mediaController.sendCommand(
        "COM_TELNETRO_COMMAND_SET_PLAYBACK_RATE",
        Bundle().apply {
          putDouble("COM_TELNETRO_COMMAND_PARAM_PLAYBACK_RATE", field)
        },
        null
      )
    }

  override var volume = initialState.volume
    set(value) {
      field = value.coerceIn(0.0..1.0)

      mediaController.mediaController.sendCommand(
        "COM_TELNETRO_COMMAND_SET_VOLUME_VALUE",
        Bundle().apply {
          // While muted, the controller is sent 0 but the clamped volume is kept, so unmuting can
          // restore it.
          putFloat("COM_TELNETRO_COMMAND_PARAM_VOLUME_VALUE", (if (muted) 0.0 else field).toFloat())
        },
        null
      )
    }

  override var muted = initialState.muted
    set(value) {
      field = value

      // Unmuting re-sends the stored volume, and muting sends 0 without changing it.
      val volume = if (value) 0.0 else this.volume
      mediaController.mediaController.sendCommand(
        "COM_TELNETRO_COMMAND_SET_VOLUME_VALUE",
        Bundle().apply {
          putFloat("COM_TELNETRO_COMMAND_PARAM_VOLUME_VALUE", volume.toFloat())
        },
        null
      )
    }

  override val waitingForReaderViewSynchronization: Boolean
    get() = false

  /**
   * True only when the elapsed time is exactly 0 ms.
   */
  override val atStart: Boolean
    get() = approximateElapsedTimeMs == 0

  override val buffering: Boolean
    get() = !ready

  override val paused: Boolean
    get() = playbackState == PlaybackState.PAUSED

  override fun seekToTimelinePosition(timelinePosition: SyncMediaTimelinePositionData) {
    val audioTimeline = timelineMapper ?: return
    seekTo(audioTimeline.toAudioPositionFromSync(timelinePosition), audioTimeline)
  }

  /**
   * Despite its name, this tracks atEnd, and onEndReached fires only on a change from false to
   * true.
   */
  override fun onReadyChanged(atEnd: Boolean) {
    if (this.atEnd != atEnd) {
      this.atEnd = atEnd

      if (atEnd) {
        eventListeners.forEach {
          it.onEndReached()
        }
      }
    }
  }

  override fun onSegmentStateChanged(segmentIndex: Int, isBuffering: Boolean) {
    // Readiness is the inverse of the segment's buffering flag, and buffering reads it back
    // through !ready.
    ready = !isBuffering

    if (isBuffering) {
      eventListeners.forEach {
        it.onWaiting(SyncMediaWaitingEngineEventData(
          EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT,
          EngineEventDataType.SYNC_MEDIA_WAITING,
          approximateElapsedTimeMs,
          timelinePosition,
          true,
          false
        ))
      }
    }
    else {
      eventListeners.forEach {
        it.onReady()
      }
    }
  }

  /**
   * Goes through the private setter, so a change still triggers onSeeking or onSeeked.
   */
  fun setSeekingState(seeking: Boolean) {
    this.seeking = seeking
  }

  override fun onError2(error: Exception, errorId: Int, mediaElementErrorType: SyncMediaPlayerErrorType) {
    eventListeners.forEach {
      it.onError(SyncMediaErrorEngineEventData(
        EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT,
        EngineEventDataType.SYNC_MEDIA_ERROR,
        approximateElapsedTimeMs,
        timelinePosition,
        error.toString(),
        error.message,
        mediaElementErrorType,
        true,
        errorId
      ))
    }
  }

  override fun seekToApproximateTimeMs(approximateTimeMs: Int) {
    val audioTimeline = timelineMapper ?: return
    seekTo(audioTimeline.toAudioPosition(approximateTimeMs), audioTimeline)
  }

  /**
   * Only the end of buffering clears a pending seek; a buffering start leaves the flag as it is.
   */
  override fun onBufferingChanged(segmentIndex: Int, buffering: Boolean) {
    if (buffering) {
      return
    }

    seeking = false
  }

  /**
   * The stored position is replaced here, but while seeking is true the getter keeps returning the
   * requested target.
   */
  override fun onTimelinePositionUpdated(originalSegmentPosition: SyncMediaTimelinePositionData, approximateElapsedTimeMs: Int, segmentIndex: Int, totalDurationMs: Int) {
    timelinePosition = originalSegmentPosition
    this.approximateElapsedTimeMs = approximateElapsedTimeMs
    this.totalDurationMs = totalDurationMs

    eventListeners.forEach {
      it.onTimelinePositionChanged(originalSegmentPosition, approximateElapsedTimeMs)
    }
  }

  override fun onTimelinePositionChanged2(originalSegmentPosition: SyncMediaTimelinePositionData) {
  }

  /**
   * Fires onPaused only if the local state was not already paused.
   */
  override fun onEnded() {
    setPlaybackState(PlaybackState.PAUSED)
  }

  /**
   * The event reports the segment's start, end and current times along with the engine's own
   * elapsed time and position.
   */
  override fun onTimeUpdate(approximateTimeMs: Int, approximateStartTimeMs: Int, approximateEndTimeMs: Int, approximateDurationMs: Int) {
    totalDurationMs = approximateDurationMs

    eventListeners.forEach {
      it.onSegmentDurationChanged(SyncMediaSegmentDurationChangedEngineEventData(
        EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT,
        EngineEventDataType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED,
        approximateElapsedTimeMs,
        timelinePosition,
        approximateEndTimeMs,
        approximateStartTimeMs,
        approximateTimeMs
      ))
    }
  }

  override fun onSeekCompleted(totalDurationMs: Int) {
    this.totalDurationMs = totalDurationMs
  }

  /**
   * The seeking flag is set before the target is computed, so onSeeking reaches listeners before
   * the command is sent.
   */
  private fun seekTo(position: PlaybackAudioTimelinePosition, audioTimeline: AudioTimeline2) {
    seeking = true

    val audioSegmentIndex = position.audioSegmentIndex
    val audioAttributes = MediaAudioAttributes.getAudioAttributes()
    val segment = audioTimeline.segments.getOrNull(audioSegmentIndex)

    val seekToOffset = position.offsetWithinSegmentMs
    // The allowed offset is the segment's remaining duration, and only when that is a TimeValue; a
    // negative value is raised to 0.
    val maxOffset = segment
      ?.getRemainingDuration()
      ?.let { (it as? PlaybackTime.TimeValue)?.value }
      ?.coerceAtLeast(0)

    // With a known limit of 5000 ms, an offset of 7000 becomes 5000 and -200 becomes 0. With no
    // segment or no known duration, the seek goes to the segment start.
    val coerceInOffset = if (maxOffset != null) {
      seekToOffset.coerceIn(0..maxOffset)
    }
    else {
      0
    }

    requestedPosition = PlaybackAudioTimelinePosition(
      audioSegmentIndex = audioSegmentIndex,
      offsetWithinSegmentMs = coerceInOffset
    )

    // The controller expects an original segment index and offset, so the clamped audio position
    // is mapped back to sync form.
    val syncPosition = audioTimeline.toSyncPosition(requestedPosition)

    mediaController.mediaController.sendCommand(
      "COM_TELNETRO_COMMAND_SEEK_TO_TIMELINE_POSITION",
      Bundle().apply {
        putInt("COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_INDEX", syncPosition.segmentIndex)
        putInt("COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_OFFSET_MS", syncPosition.offsetWithinSegmentMs)
        putInt("COM_TELNETRO_COMMAND_PARAM_SEEK_STATE_ID", 1)
        // The seek keeps the current play or pause state.
        putBoolean("COM_TELNETRO_COMMAND_PARAM_PAUSE_ON_SEEK", false)
      },
      null
    )
  }

  /**
   * Listeners hear only real transitions, so repeated play or pause calls fire nothing.
   */
  private fun setPlaybackState(state: PlaybackState) {
    if (playbackState != state) {
      playbackState = state

      when (state) {
        PlaybackState.PLAYING -> eventListeners.forEach { it.onPlay() }
        PlaybackState.PAUSED -> eventListeners.forEach { it.onPaused() }
      }
    }
  }

  override fun play() {
    mediaController.mediaController.sendCommand(
      "COM_TELNETRO_COMMAND_PERFORM_PLAY",
      null,
      null
    )
    // The state is changed locally right after the command, without waiting for the player to
    // confirm it.
    setPlaybackState(PlaybackState.PLAYING)
  }

  override fun pause() {
    mediaController.mediaController.sendCommand(
      "COM_TELNETRO_COMMAND_PERFORM_PAUSE",
      null,
      null
    )
    setPlaybackState(PlaybackState.PAUSED)
  }

  override fun seekToNextSegment() {
    timelineMapper
      ?.let { audioTimeline ->
        val currentAudioPosition = audioTimeline.toAudioPositionFromSync(timelinePosition)
        // Mapping to audio and back normalizes the current position, so it can be compared with
        // sequenceEnd and with original segment indices.
        val currentPositionSync = audioTimeline.toSyncPosition(currentAudioPosition)
        val sequenceBoundary = audioTimeline.sequenceEnd
        val totalDuration = audioTimeline.segments.lastOrNull()

        // No step is taken at the sequence end or on the last original segment of the last audio
        // segment. Otherwise the next original index is used, so segment 4 seeks to (5, 0).
        val positionToSeekTo = when {
          currentPositionSync == sequenceBoundary -> null
          totalDuration != null && currentPositionSync.segmentIndex == totalDuration.originalSegments.lastOrNull()?.segmentIndex -> {
            null
          }
          else -> {
            SyncMediaTimelinePositionData(currentPositionSync.segmentIndex.inc(), 0)
          }
        }

        if (positionToSeekTo != null) {
          seekTo(audioTimeline.toAudioPositionFromSync(positionToSeekTo), audioTimeline)
        }
      }
  }

  override fun seekToPreviousSegment() {
    timelineMapper
      ?.let { audioTimeline ->
        val currentAudioPosition = audioTimeline.toAudioPositionFromSync(timelinePosition)
        val segment = currentAudioPosition.audioSegmentIndex

        val positionToSeekTo: PlaybackAudioTimelinePosition? = when {
          // An audio index outside the segment list means the position could not be mapped, so no
          // seek is made.
          segment !in 0..audioTimeline.segments.lastIndex -> null
          else -> {
            val currentPositionSync = audioTimeline.toSyncPosition(currentAudioPosition)
            val sequenceBoundary = audioTimeline.sequenceEnd

            if (currentPositionSync == sequenceBoundary) {
              null
            }
            else {
              val originalSegments = audioTimeline.segments[segment].originalSegments
              val indexOfSegment = originalSegments.indexOfFirst { it.segmentIndex == currentPositionSync.segmentIndex }

              when {
                // A predecessor inside the same audio segment is preferred; if the current index
                // is not found, indexOfFirst returns -1 and the next branch is tried.
                indexOfSegment > 0 -> {
                  val previousSegment = originalSegments[indexOfSegment.dec()].segmentIndex
                  audioTimeline.toAudioPositionFromSync(SyncMediaTimelinePositionData(previousSegment, 0))
                }
                // At the first original segment of an audio segment, the seek goes to the start of
                // the previous audio segment's last original segment. If that list is empty, it
                // stays at the current position, and in the very first audio segment it goes to
                // (0, 0).
                segment > 0 -> {
                  val previousAudioSegment = segment.dec()
                  audioTimeline.segments[previousAudioSegment].originalSegments
                    .lastOrNull()
                    ?.let {
                      audioTimeline.toAudioPositionFromSync(SyncMediaTimelinePositionData(it.segmentIndex, 0))
                    }
                    ?: currentAudioPosition
                }
                else -> PlaybackAudioTimelinePosition(0, 0)
              }
            }
          }
        }

        if (positionToSeekTo != null) {
          seekTo(positionToSeekTo, audioTimeline)
        }
      }
  }

  init {
    // Runs once on construction, before any seek command is sent.
    mediaController.sendInitialSeekState(seekStateId = -1)
  }

  /**
   * A snapshot used to seed every mirrored field and the playback state when an engine is created.
   */
  data class InitialState(
    val paused: Boolean,
    val seeking: Boolean,
    val ready: Boolean,
    val timelinePosition: SyncMediaTimelinePositionData,
    val totalDurationMs: Int,
    val approximateElapsedTimeMs: Int,
    val atEnd: Boolean,
    val playbackRate: Double,
    val volume: Double,
    val muted: Boolean
  ) {

    companion object {

      /**
       * Starts paused, not ready, at position (0, 0), with normal rate, full volume and no mute.
       */
      val DEFAULT = InitialState(
        paused = true,
        seeking = false,
        ready = false,
        timelinePosition = SyncMediaTimelinePositionData(0, 0),
        totalDurationMs = 0,
        approximateElapsedTimeMs = 0,
        atEnd = false,
        playbackRate = 1.0,
        volume = 1.0,
        muted = false
      )

    }

  }

}
