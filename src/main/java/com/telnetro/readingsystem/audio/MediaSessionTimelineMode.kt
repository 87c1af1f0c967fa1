package com.telnetro.readingsystem.audio

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

/**
 * Defines how the media session timeline is scoped.
 *
 * Use [FullTimeline] for the whole timeline, or [Sections] to split it into
 * sections identified by their start positions.
 */
sealed class MediaSessionTimelineMode {

    /**
     * The timeline covers the whole media session timeline.
     */
    data object FullTimeline : MediaSessionTimelineMode() {
        /**
         * An empty list means there are no section boundaries.
         */
        override val sectionStartPositions: List<SyncMediaTimelinePositionData> = emptyList()
    }

    /**
     * The timeline is divided into the specified sections.
     *
     * @property sectionStartPositions Start positions of each section.
     */
    data class Sections(
        override val sectionStartPositions: List<SyncMediaTimelinePositionData>
    ) : MediaSessionTimelineMode()

    /**
     * Every mode supplies this list, so module code can read section starts without checking the
     * subtype.
     */
    internal abstract val sectionStartPositions: List<SyncMediaTimelinePositionData>
}
