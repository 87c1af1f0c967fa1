/*
 * Treats the whole audio timeline as one span with no sections. No range is ever produced, start
 * times are absolute milliseconds, and indexes map straight onto the timeline. Section lists and
 * range arguments are accepted but not read, so results depend only on the player position, the
 * index and the timeline.
 */
package syncmedia

import app.audio.AudioTimeline2
import app.audio.PlaybackAudioTimelinePosition
import app.audio.PlaybackTime
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData

class SimpleSectionResolver : TimelinePositionResolver {
  override fun resolveRangeForAudio(
    playerPosition: PlaybackAudioTimelinePosition,
    sectionStartPositions: List<SyncMediaTimelinePositionData>,
    timeline: AudioTimeline2,
  ): SyncMediaTimelineRangeData? {
    // There are no sections here, so there is never a containing range.
    return null
  }

  override fun computeStartTimeMs(
    playerPosition: PlaybackAudioTimelinePosition,
    sectionStartPositions: List<SyncMediaTimelinePositionData>,
    timeline: AudioTimeline2,
  ): Long {
    // The start time is the player's offset from the beginning of the timeline, not from a
    // section.
    return timeline.toAbsoluteMs(playerPosition).toLong()
  }

  override fun computeEndTimeMs(
    playerPosition: PlaybackAudioTimelinePosition,
    sectionStartPositions: List<SyncMediaTimelinePositionData>,
    timeline: AudioTimeline2,
  ): Long {
    // An unknown total duration yields a large negative marker instead of an end time; a known
    // duration is returned unchanged.
    return when (val duration = timeline.totalDuration) {
      // Unset time marker
      is PlaybackTime.TimeUnset -> -9223372036854775807L
      is PlaybackTime.TimeValue -> duration.value
    }
  }

  override fun resolvePositionAt(
    index: Int,
    range: SyncMediaTimelineRangeData?,
    timeline: AudioTimeline2,
  ): SyncMediaTimelinePositionData {
    // index is taken as an absolute millisecond offset, e.g. 4500 maps to the player position 4500
    // ms into the timeline.
    val playerPositionMs = timeline.toAudioPosition(index)
    return timeline.toSyncPosition(playerPositionMs)
  }

  override fun findPositionWithin(
    range: SyncMediaTimelineRangeData?,
    sectionStartPositions: List<SyncMediaTimelinePositionData>,
  ): SyncMediaTimelinePositionData {
    // Always the zero position, whatever range or section list is passed.
    return SyncMediaTimelinePositionData(
      0,
      0,
    )
  }

  override fun resolvePositionForRange(
    range: SyncMediaTimelineRangeData?,
    timeline: AudioTimeline2,
  ): SyncMediaTimelinePositionData {
    // The timeline's end serves as the end of any range.
    return timeline.endPosition()
  }
}
