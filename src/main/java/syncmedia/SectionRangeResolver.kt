/*
 * Maps an audio player position onto sync ranges built from the section start positions and the
 * timeline's end position, and derives times and positions inside the current range. Each method
 * converts between player positions, absolute milliseconds and sync positions through the given
 * AudioTimeline2. The ranges are rebuilt on every call, so the class keeps no state and its
 * methods can be called in any order. A range holds a position when start <= position < end. A
 * missing range, or a null range argument, yields 0 or the (0, 0) position instead of an error.
 */
package syncmedia

import app.audio.AudioTimeline2
import app.audio.PlaybackAudioTimelinePosition
import app.audio.TimelineRanges
import app.bridge.MediaPositionComparator
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData

class SectionRangeResolver : TimelinePositionResolver {
  override fun resolveRangeForAudio(
    playerPosition: PlaybackAudioTimelinePosition,
    sectionStartPositions: List<SyncMediaTimelinePositionData>,
    timeline: AudioTimeline2,
  ): SyncMediaTimelineRangeData? {
    // Converted to a sync position so it can be compared with range bounds, which are sync
    // positions.
    val playerSyncPosition = timeline.toSyncPosition(playerPosition)
    // A null result from the range builder counts as no ranges, so the lookup below finds nothing
    // and null is returned.
    val ranges = TimelineRanges.buildTimelineRanges(sectionStartPositions, timeline.endPosition()) ?: emptyList()
    // The test is half-open: with bounds a < b < c, a position equal to b falls only in the range
    // [b, c).
    return ranges.find { range ->
      MediaPositionComparator.compare(range.start, playerSyncPosition) <= 0 &&
        MediaPositionComparator.compare(range.end, playerSyncPosition) > 0
    }
  }


  override fun computeStartTimeMs(
    playerPosition: PlaybackAudioTimelinePosition,
    sectionStartPositions: List<SyncMediaTimelinePositionData>,
    timeline: AudioTimeline2,
  ): Long {
    val playerSyncPosition = timeline.toSyncPosition(playerPosition)
    val ranges = TimelineRanges.buildTimelineRanges(sectionStartPositions, timeline.endPosition()) ?: emptyList()
    val currentRange = ranges.find { range ->
      MediaPositionComparator.compare(range.start, playerSyncPosition) <= 0 &&
        MediaPositionComparator.compare(range.end, playerSyncPosition) > 0
    }
    // Gives the elapsed time into the current section: with the section starting at 5000 ms and
    // the player at 7200 ms, the result is 2200.
    return if (currentRange != null) {
      (timeline.toAbsoluteMs(playerPosition) - timeline.toAbsoluteMs(timeline.toAudioPositionFromSync(currentRange.start))).toLong()
    } else {
      // No containing range, including when no ranges were built, gives 0.
      0
    }
  }

  override fun computeEndTimeMs(
    playerPosition: PlaybackAudioTimelinePosition,
    sectionStartPositions: List<SyncMediaTimelinePositionData>,
    timeline: AudioTimeline2,
  ): Long {
    val playerSyncPosition = timeline.toSyncPosition(playerPosition)
    val ranges = TimelineRanges.buildTimelineRanges(sectionStartPositions, timeline.endPosition()) ?: emptyList()
    val currentRange = ranges.find { range ->
      MediaPositionComparator.compare(range.start, playerSyncPosition) <= 0 &&
        MediaPositionComparator.compare(range.end, playerSyncPosition) > 0
    }
    // Gives the section's length, not its end time: a section from 5000 ms to 9000 ms gives 4000.
    return if (currentRange != null) {
      val rangeStart = timeline.toAbsoluteMs(timeline.toAudioPositionFromSync(currentRange.start))
      (timeline.toAbsoluteMs(timeline.toAudioPositionFromSync(currentRange.end)) - rangeStart).toLong()
    } else {
      0
    }
  }

  override fun resolvePositionAt(
    index: Int,
    range: SyncMediaTimelineRangeData?,
    timeline: AudioTimeline2,
  ): SyncMediaTimelinePositionData {
    if (range == null) return SyncMediaTimelinePositionData(0, 0)

    val startPositionMs = timeline.toAudioPositionFromSync(range.start)
    // index is added as milliseconds to the range start's absolute time, e.g. a start of 5000 ms
    // and an index of 300 give 5300 ms, which is then mapped back to a sync position.
    val newPositionMs = timeline.toAudioPosition(timeline.toAbsoluteMs(startPositionMs) + index)

    return timeline.toSyncPosition(newPositionMs)
  }

  override fun findPositionWithin(
    range: SyncMediaTimelineRangeData?,
    sectionStartPositions: List<SyncMediaTimelinePositionData>,
  ): SyncMediaTimelinePositionData {
    if (range == null) return SyncMediaTimelinePositionData(0, 0)

    // Return the start of the section preceding the range's start
    val currentRangeIndex = sectionStartPositions.indexOfFirst { it == range.start }
    // An unknown start and the first section both give the zero position, because neither has an
    // earlier section start to return.
    if (currentRangeIndex == -1) {
      return SyncMediaTimelinePositionData(0, 0)
    }

    if (currentRangeIndex == 0) {
      return SyncMediaTimelinePositionData(0, 0)
    }

    return sectionStartPositions[currentRangeIndex - 1]
  }

  override fun resolvePositionForRange(
    range: SyncMediaTimelineRangeData?,
    timeline: AudioTimeline2,
  ): SyncMediaTimelinePositionData {
    if (range == null) return SyncMediaTimelinePositionData(0, 0)

    // The range end is returned as it is, with no conversion through the timeline.
    return range.end
  }
}
