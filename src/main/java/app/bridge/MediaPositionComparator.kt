/*
 * Orders two media timeline positions by segment index first, then by offset within the segment,
 * and returns -1, 0 or 1 like a standard comparator.
 */
package app.bridge

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

object MediaPositionComparator {
    fun compare(position: SyncMediaTimelinePositionData, other: SyncMediaTimelinePositionData): Int {
        // For example, segment 2 at 500 ms against segment 2 at 900 ms gives -1, while segment 3
        // at 0 ms against segment 2 at 900 ms falls through to else and gives 1.
        return when {
            (position.segmentIndex < other.segmentIndex) -> -1
            (position.segmentIndex == other.segmentIndex && position.offsetWithinSegmentMs < other.offsetWithinSegmentMs) -> -1
            (position.segmentIndex == other.segmentIndex && position.offsetWithinSegmentMs == other.offsetWithinSegmentMs) -> 0
            else -> 1
        }
    }
}
