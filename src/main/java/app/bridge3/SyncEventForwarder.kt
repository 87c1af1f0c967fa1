package app.bridge3

import app.bridge.MediaPositionComparator
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener

/**
 * Listens to engine events coming from the Android player and forwards them
 * to the listeners registered on the Telnetro side.
 *
 * Also pauses playback when the reader view's visible range ends at or before
 * the latest timeline position and the wait behavior is WAIT_OUTSIDE_VISIBLE
 * (see onReaderViewSynchronizationStateChanged).
 */
internal class SyncEventForwarder(
  private val host: SyncMediaPlayerBridge
) : OnSyncMediaPlayerEventListener {

  override fun onError(event: SyncMediaErrorEngineEventData) {
    host.eventListeners.forEach { it.onError(event) }
  }

  /**
   * Called on each reader view sync state change. It may pause playback but never resumes it.
   */
  override fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationStateData) {
    val visibilityRange = state.visibleTimelineRange

    val visibleTimelineEnd = visibilityRange.end
    // Stored on every call, even when the visible end is null or no pause follows.
    host.visibleTimelinePosition = visibleTimelineEnd
    val latestTimelinePosition = host.latestTimelinePosition

    // Pauses only under WAIT_OUTSIDE_VISIBLE, and only when both positions are known. Reaching the
    // visible end exactly (compare == 0) also pauses.
    if (
      host.syncMediaPlayer.readerViewSynchronizationWaitBehavior == SyncMediaReaderViewSynchronizationWaitBehavior.WAIT_OUTSIDE_VISIBLE &&
      visibleTimelineEnd != null &&
      latestTimelinePosition != null &&
      MediaPositionComparator.compare(latestTimelinePosition, visibleTimelineEnd) >= 0 // If the latest timeline position is now after the new visible timeline end, pause
    ) {
      // The pause goes straight to the media controller. Listeners here are not told directly; any
      // onPaused must come back through the player's own events.
      host.mediaController.mediaController.sendCommand(
        "COM_TELNETRO_COMMAND_PERFORM_PAUSE",
        null,
        null
      )
    }
  }

  override fun onSeeked(event: SyncMediaEngineEventData) {
    host.eventListeners.forEach { it.onSeeked(event) }
  }

  override fun onSeeking(event: SyncMediaEngineEventData) {
    host.eventListeners.forEach { it.onSeeking(event) }
  }

  override fun onSegmentActive(event: SyncMediaSegmentActiveEngineEventData) {
    // Segment-active events are not forwarded.
  }

  override fun onSegmentDurationChanged(event: SyncMediaSegmentDurationChangedEngineEventData) {
    host.eventListeners.forEach { it.onSegmentDurationChanged(event) }
  }

  override fun onSegmentFinished(event: SyncMediaEngineEventData) {
    // Segment-finished events are not forwarded.
  }

  override fun onTimelinePositionChanged(timelinePositionData: SyncMediaTimelinePositionData, approximateElapsedTimeMs: Int) {
    host.eventListeners.forEach { it.onTimelinePositionChanged(timelinePositionData, approximateElapsedTimeMs) }
  }

  override fun onWaiting(event: SyncMediaWaitingEngineEventData) {
    host.eventListeners.forEach { it.onWaiting(event) }
  }

  override fun onPlay() {
    host.eventListeners.forEach { it.onPlay() }
  }

  override fun onPaused() {
    host.eventListeners.forEach { it.onPaused() }
  }

  override fun onEndReached() {
    host.eventListeners.forEach { it.onEndReached() }
  }

  override fun onReady() {
    host.eventListeners.forEach { it.onReady() }
  }

}
