/*
 * Callbacks for a synchronized media player: ready, play, paused, end reached, waiting and error,
 * seeking and seeked, segment activity and duration, the timeline position and the reader view's
 * synchronization state. Ready, play, paused and end reached carry no data; the others each carry
 * their own event type.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData

interface OnSyncMediaPlayerEventListener {
    fun onReady()

    fun onPlay()

    fun onPaused()

    fun onEndReached()

    fun onWaiting(eventData: SyncMediaWaitingEngineEventData)

    fun onError(eventData: SyncMediaErrorEngineEventData)

    fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationStateData)

    /**
     * The elapsed time comes as an Int count of milliseconds alongside the position.
     */
    fun onTimelinePositionChanged(timelinePosition: SyncMediaTimelinePositionData, approximateElapsedTimeMs: Int)

    fun onSeeking(eventData: SyncMediaEngineEventData)

    fun onSeeked(eventData: SyncMediaEngineEventData)

    fun onSegmentActive(eventData: SyncMediaSegmentActiveEngineEventData)

    fun onSegmentFinished(eventData: SyncMediaEngineEventData)

    fun onSegmentDurationChanged(eventData: SyncMediaSegmentDurationChangedEngineEventData)
}
