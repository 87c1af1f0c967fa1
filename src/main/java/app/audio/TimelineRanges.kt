package app.audio

import app.bridge.MediaPositionComparator
import app.bridge2.LogcatLogger
import com.telnetro.readingsystem.audio.TelnetroAudioPlayerException
import com.telnetro.readingsystem.audio.MediaSessionTimelineMode
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData

object TimelineRanges {
    /**
     * Build playback timeline ranges.
     *
     * Each range ends at the next section start, the last range ends at timeline end.
     * @param sectionStartPositions Section start positions.
     * @param timelineEnd End position of the full timeline.
     * @return List of continuous ranges (null if input list is empty).
     */
    fun buildTimelineRanges(
        sectionStartPositions: List<SyncMediaTimelinePositionData>,
        timelineEnd: SyncMediaTimelinePositionData,
    ): List<SyncMediaTimelineRangeData>? {
        // An empty input returns null, not an empty list.
        if (sectionStartPositions.isEmpty()) return null
        // SyncMediaTimelineRangeData takes the end first, then the start, here and below. Starts
        // [a, b, c] with end e give a..b, b..c, c..e.
        val ranges = sectionStartPositions.zipWithNext { start, end ->
            SyncMediaTimelineRangeData(end, start)
        }
        return ranges + SyncMediaTimelineRangeData(timelineEnd, sectionStartPositions.last())
    }

    /**
     * Validates and sanitizes a MediaSessionTimelineMode.
     *
     * For Sections mode:
     * - Ensures the section start positions are ordered.
     * - Removes duplicates.
     * - Removes any positions >= endOfTimelinePosition.
     * - Always includes SyncMediaTimelinePositionData(0, 0) as the first position.
     *
     * For FullTimeline, returns it as is.
     *
     * @throws TelnetroAudioPlayerException.UnorderedSectionStartPositions if positions are not ordered.
     * @return sanitized MediaSessionTimelineMode
     */
    @Throws(TelnetroAudioPlayerException.UnorderedSectionStartPositions::class)
    fun sanitizeSections(
        timelineMode: MediaSessionTimelineMode,
        endOfTimelinePosition: SyncMediaTimelinePositionData,
    ): MediaSessionTimelineMode {
        if (timelineMode is MediaSessionTimelineMode.FullTimeline) return timelineMode

        // Modes other than FullTimeline and Sections are rejected.
        if (timelineMode !is MediaSessionTimelineMode.Sections) throw NoWhenBranchMatchedException()

        val starts = timelineMode.sectionStartPositions.toMutableList()

        // Check ordering
        starts.zipWithNext().forEach { (prev, next) ->
            if (MediaPositionComparator.compare(prev, next) > 0) {
                throw TelnetroAudioPlayerException.UnorderedSectionStartPositions(
                    "The list of section start positions is not ordered!"
                )
            }
        }

        val filtered = mutableListOf<SyncMediaTimelinePositionData>()
        for (item in starts) {
            when {
                filtered.isEmpty() && MediaPositionComparator.compare(item, endOfTimelinePosition) < 0 -> filtered.add(item)
                // Because the list is ordered, comparing with the last kept item is enough to drop
                // every duplicate.
                filtered.lastOrNull() == item -> {
                    LogcatLogger.logMessage(
                        "The list of section start positions contains the duplicated item (${item.segmentIndex}, ${item.offsetWithinSegmentMs}) " +
                        "which will be removed."
                    )
                }
                MediaPositionComparator.compare(item, endOfTimelinePosition) >= 0 -> {
                    LogcatLogger.logMessage(
                        "The item (${item.segmentIndex}, ${item.offsetWithinSegmentMs}) is beyond end of the timeline and will be removed."
                    )
                }
                else -> filtered.add(item)
            }
        }

        // Ensure first position is (0,0)
        val firstPosition = SyncMediaTimelinePositionData(0, 0)
        // (0, 0) is prepended when absent, so playback always has a section at the very start.
        // Example: [(0, 500), (2, 0)] becomes [(0, 0), (0, 500), (2, 0)].
        if (filtered.isEmpty() || filtered[0] != firstPosition) {
            filtered.add(0, firstPosition)
            LogcatLogger.logMessage("The position at the start of timeline is missing from the list of section start positions and will be added.")
        }

        return MediaSessionTimelineMode.Sections(filtered)
    }
}
