/*
 * Adapts SyncMediaPlayerImpl to the native audio player channel and a media controller. Getters,
 * setters, play, pause and segment navigation pass straight through to syncMediaPlayer. Seek and
 * the perform and apply methods become custom commands, with Bundle arguments, sent to
 * mediaController.mediaController. Incoming player events update two readiness flags and the
 * tracked timeline positions, then go out on the channel as NativeAudioPlayerOutgoingNotification
 * messages.
 */
package app.bridge3

import android.os.Bundle
import app.audio.MediaControllerBridge
import app.bridge.MediaPositionComparator
import app.channel.NativeAudioPlayer
import app.channel.NativeAudioPlayerChannel
import app.reader.SyncMediaPlayerImpl
import com.telnetro.nativebridge.message.nativeaudioplayer.NativeAudioPlayerOutgoingNotification
import com.telnetro.readingsystem.audio.OnMediaPlayerEventListener
import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

/**
 * Internal wrapper class which acts as a bridge between Android specific `MediaController` APIs and web specific
 * SyncMediaPlayer API definitions the reading system expects.
 */
@Suppress("INCOMPATIBLE_ENUM_COMPARISON")
class SyncMediaPlayerBridge(
    val syncMediaPlayer: SyncMediaPlayerImpl,
    val nativeAudioPlayerChannel: NativeAudioPlayerChannel,
    val mediaController: MediaControllerBridge,
    val eventListeners: List<OnMediaPlayerEventListener>,
    initialSeekStateId: Int
) : MediaPlayerBridge, NativeAudioPlayer {

    /**
     * This single instance, built around this bridge, is registered by init and removed by
     * onClosed, and removal needs this same object.
     */
    val eventListener = SyncEventForwarder(this)

    /**
     * Holds the last value passed to onBufferingChanged and is read by notifyReadiness;
     * getBuffering reports the player's own flag instead.
     */
    var buffering = false
    /**
     * Holds the last value passed to onSegmentStateChanged; while true, notifyReadiness reports
     * Waiting even when buffering is false.
     */
    var waitingForReaderView = false
    /**
     * Marks the edge for WAIT_OUTSIDE_VISIBLE: a changed position at or past it triggers a pause
     * command, and null turns the check off.
     */
    var visibleTimelinePosition: SyncMediaTimelinePositionData? = null
    /**
     * Holds the most recent position given to onTimelinePositionChanged and stays null until the
     * first one arrives.
     */
    var latestTimelinePosition: SyncMediaTimelinePositionData? = null

    init {
        syncMediaPlayer.addOnSyncMediaPlayerEventListener(eventListener)
        // The seek state is sent only after the listener is registered, so events that follow it
        // reach the forwarder.
        mediaController.sendInitialSeekState(initialSeekStateId)
    }

    override fun onClosed() {
        // Unregisters before notifying, so player events stop reaching this bridge once it is
        // closed.
        syncMediaPlayer.removeOnSyncMediaPlayerEventListener(eventListener)

        // Send a notification to the high level implementation that the player has been closed.
        nativeAudioPlayerChannel.sendNotification(
            NativeAudioPlayerOutgoingNotification.Error(
                0,
                SyncMediaPlayerErrorType.AUDIO_PLAYER_DESTROYED,
                "Unable to play. The TelnetroAudioPlayer instance was destroyed",
                true
            )
        )
    }


    // Player API
    override fun getPlaybackRate(): Double {
        // Every getter reads syncMediaPlayer live, and nothing is cached in this class.
        return syncMediaPlayer.playbackRate
    }

    override fun setPlaybackRate(playbackRate: Double) {
        syncMediaPlayer.playbackRate = playbackRate
    }

    override fun getVolume(): Double {
        return syncMediaPlayer.volume
    }

    override fun setVolume(volume: Double) {
        syncMediaPlayer.volume = volume
    }

    override fun getMuted(): Boolean {
        return syncMediaPlayer.muted
    }

    override fun setMuted(isMuted: Boolean) {
        syncMediaPlayer.muted = isMuted
    }

    override fun getPaused(): Boolean {
        return syncMediaPlayer.paused
    }

    override fun getSeeking(): Boolean {
        return syncMediaPlayer.seeking
    }

    override fun getReady(): Boolean {
        return syncMediaPlayer.ready
    }

    override fun getBuffering(): Boolean {
        // Reports whether the player is waiting for media object renderers, not the buffering
        // field kept by onBufferingChanged.
        return syncMediaPlayer.waitingForMediaObjectRenderers
    }

    override fun getWaitingForReaderViewSynchronization(): Boolean {
        return syncMediaPlayer.waitingForViewSynchronization
    }

    override fun getTimelinePosition(): SyncMediaTimelinePositionData {
        return syncMediaPlayer.timelinePosition
    }

    override fun getTotalDurationMs(): Int {
        // The value is the timeline's approximate duration, so it is an estimate rather than an
        // exact length.
        return syncMediaPlayer.timeline.approximateDurationMs
    }

    override fun getApproximateElapsedTimeMs(): Int {
        return syncMediaPlayer.approximateElapsedTimeMs
    }

    override fun getAtEnd(): Boolean {
        return syncMediaPlayer.atEnd
    }

    override fun getAtStart(): Boolean {
        return syncMediaPlayer.atStart
    }

    override fun seekToApproximateTimeMs(approximateTimeMs: Int) {
        syncMediaPlayer.seekToApproximateTimeMs(approximateTimeMs)
    }

    override fun play() {
        syncMediaPlayer.play()

    }

    override fun pause() {
        syncMediaPlayer.pause()
    }

    /**
     * One command carries the segment index, the offset within the segment, the seek state id and
     * a pause-on-seek flag of true, so the controller is asked to stay paused at the new position.
     */
    override fun seek(seekStateId: Int, timelinePosition: SyncMediaTimelinePositionData) {
        // Forward the seek command to the `MediaController`
        val mediaController = mediaController.mediaController
        mediaController.sendCommand(
            "COM_TELNETRO_COMMAND_SEEK_TO_TIMELINE_POSITION",
            Bundle().apply {
                putInt("COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_INDEX", timelinePosition.segmentIndex)
                putInt("COM_TELNETRO_COMMAND_PARAM_ORIGINAL_SEGMENT_OFFSET_MS", timelinePosition.offsetWithinSegmentMs)
                putInt("COM_TELNETRO_COMMAND_PARAM_SEEK_STATE_ID", seekStateId)
                putBoolean("COM_TELNETRO_COMMAND_PARAM_PAUSE_ON_SEEK", true)
            },
            null
        )

    }

    override fun performPlay() {
        // Sends the command straight to the controller without going through syncMediaPlayer,
        // unlike play() and pause().
        mediaController.mediaController.sendCommand("COM_TELNETRO_COMMAND_PERFORM_PLAY", null, null)
    }

    override fun performPause() {
        mediaController.mediaController.sendCommand("COM_TELNETRO_COMMAND_PERFORM_PAUSE", null, null)
    }

    /**
     * The Bundle carries volume as a float, so the Double is narrowed, and 0.75 becomes 0.75f.
     */
    override fun applyVolume(volume: Double) {
        mediaController.mediaController.sendCommand(
            "COM_TELNETRO_COMMAND_SET_VOLUME_VALUE",
            Bundle().apply {
                putFloat("COM_TELNETRO_COMMAND_PARAM_VOLUME_VALUE", volume.toFloat())
            },
            null
        )
    }

    /**
     * Example: muted true sends 0.0, while muted false with a player volume of 0.6 sends 0.6, so
     * unmuting relies on syncMediaPlayer still holding the volume.
     */
    override fun applyMuted(muted: Boolean) {
        // Muting is done by sending a zero volume, unmuting restores the player's volume
        val volume = if (muted) 0.0 else syncMediaPlayer.volume
        mediaController.mediaController.sendCommand(
            "COM_TELNETRO_COMMAND_SET_VOLUME_VALUE",
            Bundle().apply {
                putFloat("COM_TELNETRO_COMMAND_PARAM_VOLUME_VALUE", volume.toFloat())
            },
            null
        )
    }

    override fun applyPlaybackRate(playbackRate: Double) {
        mediaController.mediaController.sendCommand(
            "COM_TELNETRO_COMMAND_SET_PLAYBACK_RATE",
            Bundle().apply {
                putDouble("COM_TELNETRO_COMMAND_PARAM_PLAYBACK_RATE", playbackRate)
            },
            null
        )
    }

    override fun seekToTimelinePosition(timelinePosition: SyncMediaTimelinePositionData) {
        syncMediaPlayer.seekToTimelinePosition(timelinePosition)
    }

    override fun seekToPreviousSegment() {
        syncMediaPlayer.seekToPreviousSegment()
    }

    override fun seekToNextSegment() {
        syncMediaPlayer.seekToNextSegment()
    }

    // Event handling

    fun notifyReadiness(seekStateId: Int) {
        // Either flag being true means Waiting, and Ready is sent only when both are false.
        // Example: buffering false with waitingForReaderView true sends Waiting for the same seek
        // state id.
        if (waitingForReaderView || buffering) {
            nativeAudioPlayerChannel.sendNotification(
                NativeAudioPlayerOutgoingNotification.Waiting(seekStateId)
            )
        } else {
            nativeAudioPlayerChannel.sendNotification(
                NativeAudioPlayerOutgoingNotification.Ready(seekStateId)
            )
        }
    }

    override fun onSeekCompleted(seekStateId: Int) {
    }

    override fun onBufferingChanged(seekStateId: Int, isBuffering: Boolean) {
        // The value is stored before notifyReadiness runs, so the notification sees the new value.
        buffering = isBuffering
        notifyReadiness(seekStateId)
    }

    override fun onTimeUpdate(
        seekStateId: Int,
        approximateCurrentTimeMs: Int,
        totalDurationMs: Int,
        approximateTotalDuration: Int
    ) {
        // Only the total duration goes out, as DurationChanged, on every time update; the current
        // time is not sent here.
        nativeAudioPlayerChannel.sendNotification(
            NativeAudioPlayerOutgoingNotification.DurationChanged(
                seekStateId,
                totalDurationMs
            )
        )
    }

    override fun onTimelinePositionChanged(originalSegmentPosition: SyncMediaTimelinePositionData) {
        latestTimelinePosition = originalSegmentPosition
        val visiblePosition = visibleTimelinePosition
        // Pauses only when the wait behaviour is WAIT_OUTSIDE_VISIBLE and a visible position
        // exists. A compare result of zero or more means the new position is equal to or later
        // than the visible one, and reaching the edge exactly also pauses.
        if (syncMediaPlayer.readerViewSynchronizationWaitBehavior ==
            SyncMediaReaderViewSynchronizationWaitBehavior.WAIT_OUTSIDE_VISIBLE &&
            visiblePosition != null &&
            MediaPositionComparator.compare(
                originalSegmentPosition,
                visiblePosition
            ) >= 0
        ) {
            mediaController.mediaController.sendCommand(
                "COM_TELNETRO_COMMAND_PERFORM_PAUSE",
                null,
                null
            )
        }
    }

    override fun onTimelinePositionUpdated(
        originalSegmentPosition: SyncMediaTimelinePositionData,
        seekStateId: Int,
        approximateElapsedTimeMs: Int,
        totalDurationMs: Int
    ) {
        // Position updates are dropped while syncMediaPlayer is seeking, so the channel sees no
        // positions from mid-seek.
        if (!syncMediaPlayer.seeking) {
            nativeAudioPlayerChannel.sendNotification(
                NativeAudioPlayerOutgoingNotification.PositionChanged(
                    approximateElapsedTimeMs,
                    originalSegmentPosition
                )
            )
        }
    }

    override fun onError(
        error: Exception,
        seekStateId: Int,
        errorType: SyncMediaPlayerErrorType
    ) {
        // The message is error.toString(), which for a standard Exception gives the class name
        // plus its message.
        nativeAudioPlayerChannel.sendNotification(
            NativeAudioPlayerOutgoingNotification.Error(
                seekStateId,
                errorType,
                error.toString(),
                true
            )
        )
    }

    override fun onReadyChanged(ready: Boolean) {
    }

    override fun onEnded() {
        // The end of playback reaches the channel as a runtime pause, with no seek state id.
        nativeAudioPlayerChannel.sendNotification(NativeAudioPlayerOutgoingNotification.RuntimePaused())
    }

    override fun onSegmentStateChanged(seekStateId: Int, waitingForViewSynchronization: Boolean) {
        // The value is stored before notifyReadiness runs, so the Waiting or Ready choice uses it.
        waitingForReaderView = waitingForViewSynchronization
        notifyReadiness(seekStateId)
    }

}
