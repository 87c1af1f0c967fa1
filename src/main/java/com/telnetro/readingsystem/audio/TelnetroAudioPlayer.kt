package com.telnetro.readingsystem.audio

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

/**
 * Playback handle produced by AudioReadingSystemEngine.createAudioPlayer. The engine exposes at
 * most one of these at a time through activeAudioPlayer, and destroyAudioPlayer calls destroy on
 * it and then drops it. Durations and positions are Int milliseconds, so they top out at
 * 2,147,483,647 ms, about 24.8 days.
 */
interface TelnetroAudioPlayer {

    /**
     * createAudioPlayer only accepts a config whose timeline is a BaseAudioTimeline with a
     * non-null resource provider.
     */
    val audioTimeline: AudioTimeline

    /**
     * Whether the player has been destroyed and can no longer be used.
     */
    val destroyed: Boolean

    /**
     * Current audio volume level.
     */
    var volume: Double

    /**
     * Audio playback rate.
     */
    var playbackRate: Double

    /**
     * Indicating whether the engine is currently buffering.
     */
    val buffering: Boolean

    /**
     * If media playback is paused.
     */
    val paused: Boolean

    /**
     * Determines if the engine is ready.
     */
    val ready: Boolean

    /**
     * If media playback is attempting to seek to a new position.
     */
    val seeking: Boolean

    /**
     * Whether the player is considered to be at the beginning of the synchronization timeline.
     */
    val atStart: Boolean

    /**
     * Whether the player is considered to be at the end of the synchronization timeline.
     */
    val atEnd: Boolean

    /**
     * Indicates whether the player is waiting for ReaderView synchronization before continuing playback.
     */
    val waitingForReaderViewSynchronization: Boolean

    /**
     * The total duration, in milliseconds, of the current publication environment, across all its resources.
     */
    val totalDurationMs: Int

    /**
     * The current approximate timeline position, in milliseconds, within the entire publication environment, across all its resources.
     */
    val approximateElapsedTimeMs: Int

    /**
     * The current position data within the synchronization timeline.
     */
    val timelinePosition: SyncMediaTimelinePositionData?

    /**
     * @suppress
     */
    fun seekToTimelinePosition(position: SyncMediaTimelinePositionData)

    /**
     *  @suppress
     */
    fun seekToApproximateTimeMs(timeInMs: Int)

    /**
     * Play the audio associated with the player.
     */
    fun play()

    /**
     * Pause playback of the audio associated with the player.
     */
    fun pause()

    /**
     * @suppress
     */
    fun seekToNextSegment()

    /**
     * @suppress
     */
    fun seekToPreviousSegment()

    /**
     * Muted flag for controlling whether the audio is muted or not.
     */
    var muted: Boolean

    /**
     * @suppress
     */
    fun addOnMediaPlayerEventListener(listener: OnMediaPlayerEventListener)

    /**
     * @suppress
     */
    fun removeOnMediaPlayerEventListener(listener: OnMediaPlayerEventListener)

    /**
     * @suppress
     */
    suspend fun reload()

    /**
     * @suppress
     */
    fun destroy()

    /**
     * @suppress
     * @deprecated Deprecated. Use mediaSession.mediaCommands instead
     */
    @Deprecated("Deprecated. Use mediaSession.mediaCommands instead")
    fun setMediaCommands(mediaCommands: TelnetroMediaCommands)

    /**
     * @suppress
     * @deprecated Deprecated. Use mediaSession.metadata instead
     */
    @Deprecated("Deprecated. Use mediaSession.metadata instead")
    fun setMediaSessionMetadata(mediaSessionMetadata: TelnetroMediaSessionMetadata)

    /**
     * The media session for the player.
     */
    val mediaSession: TelnetroMediaSession
}
