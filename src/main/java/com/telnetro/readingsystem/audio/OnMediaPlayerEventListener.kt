/*
 * Receives playback callbacks. Ready, play, pause and end-reached carry no data. Waiting, error,
 * seeking, seeked and segment-duration changes carry engine event data. A position change carries
 * the new timeline position together with the approximate elapsed time in milliseconds.
 */
package com.telnetro.readingsystem.audio

import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData

/**
 * Told about the playback of a [TelnetroAudioPlayer].
 */
interface OnMediaPlayerEventListener {
    fun onReady()

    fun onPlay()

    fun onPaused()

    fun onEndReached()

    fun onWaiting(eventData: SyncMediaWaitingEngineEventData)

    fun onError(eventData: SyncMediaErrorEngineEventData)

    fun onTimelinePositionChanged(timelinePosition: SyncMediaTimelinePositionData, approximateElapsedTimeMs: Int)

    fun onSeeking(eventData: SyncMediaEngineEventData)

    fun onSeeked(eventData: SyncMediaEngineEventData)

    fun onSegmentDurationChanged(eventData: SyncMediaSegmentDurationChangedEngineEventData)
}
