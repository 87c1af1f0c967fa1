/*
 * Mirrors a sync media player's state locally and turns each command into an outgoing notification
 * on the channel's bridge input, tagged with playerId. Setters and commands check destroyed first
 * and then do nothing, so a destroyed player keeps its last values; setPlaybackRange returns an
 * error instead. Seeks set seeking and store a pending target position and time, which the
 * timeline and elapsed-time getters report until setSeeking(false) clears them. Play and pause
 * update paused locally, stamp a fresh commandCounter and call the player listeners.
 */
package app.reader

import app.bridge.MediaPositionComparator
import app.channel.send
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeData
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeOptions
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener
import app.channel.SyncMediaController

/**
 * [SyncMediaPlayer] that keeps the player state locally and forwards every command as a
 * [SyncMediaOutgoingNotification] over the sync media channel.
 */
class SyncMediaPlayerImpl(
    override val timeline: SyncMediaTimelineBridge,
    val initOptions: SyncMediaPlayerInitOptions,
    private val syncMediaChannel: SyncMediaController,
) : SyncMediaPlayer {
  override var playbackRange: SyncMediaPlaybackRangeData? = null
  override var destroyed: Boolean = false
  override var muted: Boolean = false
    set(value) {
      // Sends even when the value is unchanged; only a destroyed player skips the notification.
      if (destroyed){
        return
      }
      field = value
      syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SetMuted(playerId, value), syncMediaChannel.channelId)
    }
  override var paused: Boolean = true
  override var playbackRate: Double = 1.0
    set(value) {
      if (destroyed){
        return
      }
      // Clamps to 0.25..5.0 before storing and sending, so 7.0 is stored and sent as 5.0 and 0.1
      // as 0.25.
      var newRate = value
      if (newRate < 0.25) {
          newRate = 0.25
      } else if (newRate > 5.0) {
          newRate = 5.0
      }

      field = newRate
      syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SetPlaybackRate(playerId, newRate), syncMediaChannel.channelId)
    }
  override var ready: Boolean = false
  override var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior = SyncMediaReaderViewSynchronizationWaitBehavior.WAIT_OUTSIDE_ADJACENT
    set(value) {
      if (destroyed) return
      field = value
      syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SetReaderViewSynchronizationWaitBehavior(playerId, value), syncMediaChannel.channelId)
    }
  /**
   * Changed only through setSeeking, which keeps the pending target in step with this flag.
   */
  override var seeking: Boolean = false
    private set
  override var volume: Double = 1.0
    set(value) {
      if (destroyed){
        return
      }
      // Clamps to 0.0..1.0, so -0.5 is sent as 0.0 and 1.5 as 1.0.
      var newVolume = value
      if (newVolume < 0.0) {
        newVolume = 0.0
      } else if (newVolume > 1.0) {
        newVolume = 1.0
      }
      field = newVolume
      syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SetVolume(playerId, newVolume), syncMediaChannel.channelId)
    }
  override var waitingForMediaObjectRenderers: Boolean = false
  override var waitingForViewSynchronization: Boolean = false

  /**
   * Takes the shared counter's current value and then increments it, so players created one after
   * another get successive ids.
   */
  val playerId: Int = GlobalIntState.value.also {
    GlobalIntState.value++
  }


  override val approximateElapsedTime: Int
    get() = approximateElapsedTimeMs

  override val approximateElapsedTimeMs: Int
    // While seeking, report the target time of the seek once it is known.
    get() = if (!seeking) currentApproximateElapsedTimeMs else pendingApproximateElapsedTimeMs
      ?: currentApproximateElapsedTimeMs

  val playerEventListeners = ArrayList<OnSyncMediaPlayerEventListener>()
  /**
   * Needs both unpaused and ready, so after play() on a player that is not ready, paused is false
   * but playing is still false.
   */
  override val playing: Boolean
    get() = !paused && ready
  val rangeEventListeners = ArrayList<OnSyncMediaRangeEventListener>()
  /**
   * Source of playback range ids. It is incremented before use, so the first range gets id 1, and
   * removePlaybackRange never resets it.
   */
  var rangeCounter = 0


  override fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
    if (destroyed) {
      return
    }
    // Duplicates are ignored, so each listener is called at most once per event.
    if (!playerEventListeners.contains(listener)) {
      playerEventListeners.add(listener)
    }
  }


  override fun addOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener) {
    if (destroyed) {
      return
    }
    if (!rangeEventListeners.contains(listener)) {
      rangeEventListeners.add(listener)
    }
  }

  /**
   * Removal still works after destroy, unlike adding.
   */
  override fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
    playerEventListeners.remove(listener)
  }

  override fun removeOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener) {
    rangeEventListeners.remove(listener)
  }

  override fun attemptReaderViewSynchronization(method: SyncMediaReaderViewSynchronizationMethod, position: SyncMediaTimelinePositionData?, locator: SimpleLocatorData?) {
    if (destroyed) {
      return
    }

    syncMediaChannel.bridgeInput.send(
      SyncMediaOutgoingNotification.AttemptReaderViewSynchronization(playerId, method, position, locator),
      syncMediaChannel.channelId
    )
  }

  override fun pause() {
    if (destroyed) {
      return
    }

    // If already paused, there is no notification, no counter increment and no onPaused callback.
    if (paused) {
      return
    }

    paused = true
    // Incremented before sending, so each Play or Pause carries a larger number than any earlier
    // one from this player.
    commandCounter++
    syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.Pause(playerId, commandCounter), syncMediaChannel.channelId)

    // Notify listeners
    for (listener in playerEventListeners.toList()) {
      // Iterating a copy lets a listener remove itself or others during the callback without
      // breaking the loop.
      listener.onPaused()
    }
  }

  override fun play() {
    if (destroyed) {
      return
    }
    // Mirror of pause(): a call while already unpaused sends nothing and fires no onPlay.
    if (!paused) {
      return
    }
    paused = false
    commandCounter++
    syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.Play(playerId, commandCounter), syncMediaChannel.channelId)

    for (listener in playerEventListeners.toList()) {
      listener.onPlay()
    }
  }

  override fun removePlaybackRange() {
    if (destroyed){
      return
    }
    // Clears the local range first; rangeCounter is kept, so a later range still gets a new id.
    playbackRange = null
    syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.RemovePlaybackRange(playerId), syncMediaChannel.channelId)
  }


  override fun seekToApproximateTimeMs(approximateElapsedTime: Int) {
    if (destroyed) {
      return
    }

    // Set up the state to reflect that the player is seeking.
    // Until seeking ends, the getters report this target position.
    setSeeking(true)
    // The requested time goes through the timeline to a position and back to milliseconds in
    // setPendingTimelinePosition. The pending time is therefore the timeline's value for that
    // position and can differ from the argument.
    setPendingTimelinePosition(
      timeline.getTimelinePositionFromApproximateOffsetMs(approximateElapsedTime)
    )

    syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SeekToApproximateElapsedTime(playerId, approximateElapsedTime), syncMediaChannel.channelId)
  }

  override fun seekToNextSegment(autoplay: Boolean) {
    if (destroyed) {
      return
    }

    // Read through the getter, so during an unfinished seek this steps from the pending target
    // rather than from the confirmed position.
    val currentIndex = timelinePosition.segmentIndex
    val nextIndex = currentIndex.plus(1)

    // Set up the state to reflect that the player is seeking.
    // Until seeking ends, the getters report this target position.
    if (timeline.segments.size > nextIndex) {
      // With 4 segments at index 2, the target becomes segment 3 at offset 0. At index 3 nothing
      // local changes, yet the notification is still sent.
      setSeeking(true)
      setPendingTimelinePosition(
        SyncMediaTimelinePositionData(
          segmentIndex = nextIndex,
          offsetWithinSegmentMs = 0
        )
      )
    }

    syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SeekToNextSegment(playerId, autoplay), syncMediaChannel.channelId)
  }

  override fun seekToPreviousSegment(autoplay: Boolean) {
    if (destroyed) {
      return
    }

    val currentIndex = timelinePosition.segmentIndex
    val previousIndex = currentIndex.minus(1)

    // Set up the state to reflect that the player is seeking.
    // Until seeking ends, the getters report this target position.
    if (timeline.segments.size > previousIndex && previousIndex >= 0) {
      // At index 0 the target would be -1, so local state stays as it was but the notification is
      // still sent.
      setSeeking(true)
      setPendingTimelinePosition(
        SyncMediaTimelinePositionData(
          segmentIndex = previousIndex,
          offsetWithinSegmentMs = 0
        )
      )
    }

    syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SeekToPreviousSegment(playerId, autoplay), syncMediaChannel.channelId)
  }

  override fun seekToTimelinePosition(timelinePosition: SyncMediaTimelinePositionData) {
    if (destroyed) {
      return
    }

    // Set up the state to reflect that the player is seeking.
    // Until seeking ends, the getters report this target position.
    setSeeking(true)
    setPendingTimelinePosition(
      timelinePosition
    )
    syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SeekToTimelinePosition(playerId, timelinePosition), syncMediaChannel.channelId)
  }

  override fun setPlaybackRange(range: SyncMediaTimelineRangeData, options: SyncMediaPlaybackRangeOptions): TelnetroResult<SyncMediaPlaybackRangeData> {
    if (destroyed){
      return TelnetroResult.Error(TelnetroException("The SyncMediaPlayer is destroyed"))
    }

    // Only an end before the start is rejected, so a range whose end equals its start is accepted.
    // A rejected range leaves rangeCounter and playbackRange untouched.
    if (MediaPositionComparator.compare(range.end, range.start) < 0)
    {
      return TelnetroResult.Error(TelnetroException("Invalid range. End position is before start position"))
    }

    rangeCounter++
    val rangeData = SyncMediaPlaybackRangeData(
      id = rangeCounter,
      options = options,
      range = range
    )

    // Stored locally before the notification goes out; the returned data carries the local id,
    // which the notification does not include.
    this.playbackRange = rangeData

    syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SetPlaybackRange(playerId, range, options), syncMediaChannel.channelId)

    return TelnetroResult.Success(rangeData)
  }

  override val atEnd: Boolean
    get() = timelinePosition.segmentIndex == timeline.segments.size

  /**
   * Requires offset 0 as well, so segment 0 at 10 ms is not at start.
   */
  override val atStart: Boolean
    get() = timelinePosition.segmentIndex == 0 && timelinePosition.offsetWithinSegmentMs == 0

  /**
   * Turning seeking off also drops the pending position and time, so the getters return the
   * current values again. Turning it on leaves any pending target as it is until
   * setPendingTimelinePosition runs.
   */
  fun setSeeking(value: Boolean) {
    if (!value) {
      setPendingTimelinePosition(null)
    }
    seeking = value
  }

  override var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions
    get() = managedViewSyncOptions
    set(value) {
      // Stored in the private managedViewSyncOptions field, which the getter reads.
      if (destroyed) return
      managedViewSyncOptions = value
      syncMediaChannel.bridgeInput.send(SyncMediaOutgoingNotification.SetManagedReaderViewSynchronizationOptions(playerId, value), syncMediaChannel.channelId)
    }

  /**
   * Confirmed position, reported whenever no seek target is pending; nothing in this class updates
   * it after initialization.
   */
  var currentTimelinePosition: SyncMediaTimelinePositionData = SyncMediaTimelinePositionData(0, 0)
  /**
   * Starts as (0, 0) because seeking is already false and currentTimelinePosition already set when
   * this initializer reads timelinePosition.
   */
  private var pendingTimelinePosition: SyncMediaTimelinePositionData? = timelinePosition
  private var pendingApproximateElapsedTimeMs: Int? = approximateElapsedTimeMs
  override val timelinePosition: SyncMediaTimelinePositionData
    get() = if (seeking) pendingTimelinePosition ?: currentTimelinePosition else currentTimelinePosition
  /**
   * Counts only Play and Pause commands; seeks and setters do not touch it.
   */
  var commandCounter: Int = 0
  private var managedViewSyncOptions: SyncMediaManagedReaderViewSynchronizationOptions =
    SyncMediaManagedReaderViewSynchronizationOptions()
  /**
   * Confirmed elapsed time; like currentTimelinePosition, it is not updated inside this class.
   */
  var currentApproximateElapsedTimeMs: Int = 0
  private fun setPendingTimelinePosition(value: SyncMediaTimelinePositionData?) {
    pendingTimelinePosition = value
    // A null position gives a null time, which makes approximateElapsedTimeMs fall back to the
    // current time.
    pendingApproximateElapsedTimeMs = value?.let { timeline.getApproximateOffsetMs(it) }
  }

}
