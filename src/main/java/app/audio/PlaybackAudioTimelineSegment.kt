/*
 * Holds playback data for one audio URL that is built from original segments. The first segment's
 * start and the last segment's end bound the playback, and a missing end means the source plays to
 * its end.
 */
package app.audio

internal data class PlaybackAudioTimelineSegment(
    val url: String,
    var playToEndOfFile: Boolean,
    val originalSegments: List<OriginalSegment>
) {
    /**
     * An empty segment list starts at 0.
     */
    fun getFirstSegmentOffset(): Int {
        return originalSegments.firstOrNull()?.startMs ?: 0
    }

    /**
     * With no segments, playback runs to the end of the source.
     */
    fun getPlaybackEnd(): PlaybackEndTime {
        return originalSegments.lastOrNull()?.endMs ?: PlaybackEndTime.TimeEndOfSource.INSTANCE
    }

    // Unset only when no segment has a known end; otherwise the known values are summed
    fun getTotalDuration(): PlaybackTime {
        return if (originalSegments.all { it.resolveEndMode() is PlaybackTime.TimeUnset }) {
            PlaybackTime.TimeUnset.INSTANCE
        } else {
            var total = 0
            for (segment in originalSegments) {
                total += when (val endTime = segment.resolveEndMode()) {
                    is PlaybackTime.TimeValue -> endTime.value
                    else -> 0
                }
            }
            PlaybackTime.TimeValue(total)
        }
    }

    /**
     * The span runs from the first start to the last end, so gaps between segments are included.
     * For example, a start of 2000 and an end of 9000 give 7000.
     */
    fun getRemainingDuration(): PlaybackTime {
        return when (val playbackEnd = getPlaybackEnd()) {
            is PlaybackEndTime.TimeValue -> PlaybackTime.TimeValue(playbackEnd.value - getFirstSegmentOffset())
            else -> PlaybackTime.TimeUnset.INSTANCE
        }
    }
}
