package app.bridge

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

/**
 * Orders by segment index, then by offset within the segment, and returns -1, 0 or 1.
 */
fun SyncMediaTimelinePositionData.compare(other: SyncMediaTimelinePositionData): Int {
    return when {
        (segmentIndex < other.segmentIndex) -> -1
        (segmentIndex == other.segmentIndex && offsetWithinSegmentMs < other.offsetWithinSegmentMs) -> -1
        (segmentIndex == other.segmentIndex && offsetWithinSegmentMs == other.offsetWithinSegmentMs) -> 0
        else -> 1
    }
}
