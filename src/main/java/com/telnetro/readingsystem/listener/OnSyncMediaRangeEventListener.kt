/*
 * Callbacks for a sync media playback range, one when its end is reached and one when it is
 * removed.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeEngineEventData

interface OnSyncMediaRangeEventListener {
    fun onPlaybackRangeEndReached(eventData: SyncMediaPlaybackRangeEngineEventData)

    fun onPlaybackRangeRemoved(eventData: SyncMediaPlaybackRangeEngineEventData)
}
