package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener

/**
 * Plays a SyncMediaTimeline, optionally limited to one playback range, and reports player events
 * and range events to separate listener sets.
 */
public interface SyncMediaPlayer {
  /**
   * The sync media timeline used by this player.
   */
  public val timeline: SyncMediaTimeline

  /**
   * The current position on the timeline.
   */
  public val timelinePosition: SyncMediaTimelinePositionData

  /**
   * A approximation of the number of milliseconds elapsed on the timeline since the
   * timeline's start.
   */
  @Deprecated(
    "Deprecated. Use approximateElapsedTimeMs instead",
    ReplaceWith("approximateElapsedTimeMs"),
  )
  /**
   * Documented identically to approximateElapsedTimeMs; ReplaceWith lets the IDE rewrite uses of
   * this property to that one.
   */
  public val approximateElapsedTime: Int

  /**
   * A approximation of the number of milliseconds elapsed on the timeline since the
   * timeline's start.
   */
  public val approximateElapsedTimeMs: Int

  /**
   * timelinePosition and locator both default to null, so a call may pass only the synchronization
   * method.
   */
  public fun attemptReaderViewSynchronization(
    method: SyncMediaReaderViewSynchronizationMethod,
    timelinePosition: SyncMediaTimelinePositionData? = null,
    locator: SimpleLocatorData? = null,
  )

  /**
   * Returns true if the player has been destroyed.
   */
  public val destroyed: Boolean

  /**
   * Returns true if the playback is in a paused state.
   */
  public val paused: Boolean

  /**
   * Attempts to pause the playback.
   */
  public fun pause()

  /**
   * Returns true if the playback is in a ready state.
   */
  public val ready: Boolean

  /**
   * Returns true if the playback is playing.
   */
  @Deprecated("Deprecated. Use !paused && ready instead")
  public val playing: Boolean

  /**
   * Attempts to start the playback.
   */
  public fun play()

  /**
   * The playback volume.
   */
  public var volume: Double

  /**
   * The muted state.
   */
  public var muted: Boolean

  /**
   * The playback rate.
   */
  public var playbackRate: Double

  /**
   * Returns true if the playback is waiting for media object renderers.
   */
  public val waitingForMediaObjectRenderers: Boolean

  /**
   * Returns true if the playback is currently handling a seek operation.
   */
  public val seeking: Boolean

  /**
   * Seek to the an approximation of the specified time in milliseconds on the timeline
   */
  public fun seekToApproximateTimeMs(timeInMs: Int)

  /**
   * Returns true if the playback position is at the start of the timeline.
   */
  public val atStart: Boolean

  /**
   * Returns true if the playback position is at the end of the timeline.
   */
  public val atEnd: Boolean

  /**
   * Seek to the timeline's previous segment, if any.
   *
   * @param snapToVisiblePagesBoundary A forwarded value that specifies the seek operation's `snapToVisiblePagesBoundary` option.
   */
  public fun seekToPreviousSegment(snapToVisiblePagesBoundary: Boolean = false)

  /**
   * Seek to the timeline's next segment, if any.
   *
   * @param snapToVisiblePagesBoundary A forwarded value that specifies the seek operation's `snapToVisiblePagesBoundary` option.
   */
  public fun seekToNextSegment(snapToVisiblePagesBoundary: Boolean = false)

  /**
   * Seek to the timeline position.
   */
  public fun seekToTimelinePosition(position: SyncMediaTimelinePositionData)

  /**
   * Returns true while playback waits for view synchronization; how the player behaves meanwhile
   * is set by setReaderViewSynchronizationWaitBehavior.
   */
  public val waitingForViewSynchronization: Boolean

  /**
   * Apply a playback range with specified options to the current playback timeline.
   * When a playback range is active, the playback will only include the specified range of the current timeline.
   *
   * @param range   The range on the timeline to play.
   * @param options The playback range options to use for this range.
   */
  public fun setPlaybackRange(range: SyncMediaTimelineRangeData,
                              options: SyncMediaPlaybackRangeOptions =
                                  SyncMediaPlaybackRangeOptions()): TelnetroResult<SyncMediaPlaybackRangeData>

  /**
   * Returns null when no playback range is applied. setPlaybackRange reports failure through its
   * TelnetroResult, not by throwing, and its default options seek to the range start, remove the
   * range at its end, do not pause on removal and use ALWAYS_REMOVE_RANGE.
   */
  public val playbackRange: SyncMediaPlaybackRangeData?

  /**
   * Removes the current playback range.
   */
  public fun removePlaybackRange()

  /**
   * The managed reader view synchronization options that are applied.
   */
  public var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions

  /**
   * The behaviour when the playback enters the wait state due to waiting for view synchronization.
   */
  public var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior

  /**
   * Player events and range events have separate add and remove pairs; remove a listener with the
   * pair it was added through.
   */
  public fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

  public fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

  /**
   * Range events concern the range applied through setPlaybackRange.
   */
  public fun addOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener)

  public fun removeOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener)
}
