package com.telnetro.readingsystem.audio

import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData

/**
 * Event data emitted when the media session timeline section changes.
 *
 * @property oldSectionRange The previous section range, or `null`.
 * @property newSectionRange The new section range, or `null`.
 */
data class MediaSessionTimelineSectionChangedEventData(
    val oldSectionRange: SyncMediaTimelineRangeData?,
    val newSectionRange: SyncMediaTimelineRangeData?
)
