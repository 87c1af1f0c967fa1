package com.telnetro.readingsystem.audio

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResult
import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

/**
 * The timeline a [TelnetroAudioPlayer] plays: segments of audio from its media objects.
 */
interface AudioTimeline {
    val mediaObjects: List<SyncMediaObjectData>

    /**
     * The time from the start of the timeline to [position].
     */
    fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int

    fun getApproximateDurationMs(): Int

    fun getSegments(): List<SyncMediaSegmentData>

    fun getTimelinePositionFromApproximateOffsetMs(offsetMs: Int): SyncMediaTimelinePositionData

    /**
     * The navigation items of [publicationNavigation] before, at and after [timelinePosition].
     */
    fun getNavigationItemReferences(
        timelinePosition: SyncMediaTimelinePositionData,
        publicationNavigation: ReaderPublicationNavigation,
        options: FetchNavigationItemReferencesOptions
    ): FetchNavigationItemReferencesResult

    fun getTimelinePosition(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<SyncMediaTimelinePositionData>
}
