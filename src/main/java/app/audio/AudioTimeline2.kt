/*
 * Builds a playback timeline from sync media segments that carry an audio reference, and
 * translates positions between that timeline, absolute milliseconds and the sync media segments.
 * `create` groups consecutive audio clips from the same file into one
 * `PlaybackAudioTimelineSegment` and keeps the full sync segment list alongside it. The conversion
 * methods read offsets inside a playback segment relative to its `firstSegmentOffset`.
 * `resizeSegment` mutates the grouped clips in place, writes fixed durations back into
 * `syncMediaSegments` and recomputes `totalDuration`, so later conversions see the resized clips.
 */
package app.audio

import com.telnetro.readingsystem.base.SyncMediaAudioRef
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationType
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import kotlin.math.abs

/**
 * Holds the grouped playback segments and a mutable copy of every sync segment. The `segmentIndex`
 * of each original clip indexes into `syncMediaSegments`.
 */
internal class AudioTimeline2(
    val segments: List<PlaybackAudioTimelineSegment>,
    val syncMediaSegments: MutableList<SyncMediaSegmentData>,
    val publicationHashSignature: String,
) {

    companion object {
        /**
         * Only the first audio reference of each segment is used. Its `objectIndex` must be a
         * valid index into `mediaObjects`.
         */
        fun create(
            segments: List<SyncMediaSegmentData>,
            mediaObjects: List<SyncMediaObjectData>,
            publicationHashSignature: String,
        ): AudioTimeline2 {
            // Segments without an audio reference are dropped here, but each kept segment
            // remembers its index in the full list, so indices still match `syncMediaSegments`.
            val audioSegments = segments
                .mapIndexedNotNull<SyncMediaSegmentData, Pair<Int, SyncMediaSegmentData>> { splineSegmentIndex, syncMediaSegmentData ->
                    syncMediaSegmentData.refs.filterIsInstance<SyncMediaAudioRef>().firstOrNull() ?: return@mapIndexedNotNull null

                    splineSegmentIndex to syncMediaSegmentData
                }

            val playbackSegments = mutableListOf<PlaybackAudioTimelineSegment>()

            audioSegments.forEach { (splineSegmentIndex, segment) ->
                val mo = mediaObjects[segment.refs.filterIsInstance<SyncMediaAudioRef>()[0].objectIndex]
                // Grouping compares this URL, so clips are merged only when they come from the
                // same media resource.
                val url = mo.resourceMetadata.url
                val originalSegmentStart = segment.refs.filterIsInstance<SyncMediaAudioRef>()[0].startMs
                val originalSegmentEnd = segment.refs.filterIsInstance<SyncMediaAudioRef>()[0].endMs
                // A missing end time means the clip plays to the end of its file, which is
                // recorded both as `TimeEndOfSource` and as `playToEndOfFile`.
                val originalSegment = OriginalSegment(
                    segmentIndex = splineSegmentIndex,
                    startMs = originalSegmentStart,
                    endMs = originalSegmentEnd?.let { PlaybackEndTime.TimeValue(it.toInt()) } ?: PlaybackEndTime.TimeEndOfSource,
                    playToEndOfFile = originalSegmentEnd == null,
                    approximateDurationMs = segment.approximateDurationMs,
                )
                if (playbackSegments.isEmpty()) {
                    playbackSegments.add(
                        PlaybackAudioTimelineSegment(
                            url = url,
                            playToEndOfFile = originalSegment.playToEndOfFile,
                            originalSegments = mutableListOf(originalSegment)
                        )
                    )
                } else {
                    val lastPlaybackSegment = playbackSegments.last()
                    val lastOriginalSegmentEndTime = lastPlaybackSegment.playbackEnd

                    // A clip joins the previous playback segment only when the file is the same,
                    // that segment has a numeric end, and the gap or overlap is at most 500 ms.
                    // For example, a previous end of 10000 and a start of 10300 merge, while a
                    // start of 10600 begins a new playback segment.
                    if (lastPlaybackSegment.url == url && lastOriginalSegmentEndTime is PlaybackEndTime.TimeValue && abs(originalSegmentStart - lastOriginalSegmentEndTime.value) <= 500 /* half second in between audio segments */) {
                        // The merged segment takes the end-of-file flag of the clip just appended,
                        // because that clip is now its last.
                        lastPlaybackSegment.playToEndOfFile = originalSegment.playToEndOfFile
                        lastPlaybackSegment.originalSegments.add(originalSegment)
                    } else {
                        playbackSegments.add(
                            PlaybackAudioTimelineSegment(
                                url = url,
                                playToEndOfFile = originalSegment.playToEndOfFile,
                                originalSegments = mutableListOf(originalSegment)
                            )
                        )
                    }
                }
            }

            // All input segments are kept here, including those without audio, so `endPosition`
            // and the index writes in `resizeSegment` line up with the caller's segment numbering.
            val syncMediaSegments = segments.toMutableList()

            return AudioTimeline2(
                segments = playbackSegments,
                syncMediaSegments = syncMediaSegments,
                publicationHashSignature,
            )
        }
    }

    /**
     * Initialised after the constructor properties, so `segments` is already set when
     * `computeDuration` runs. `resizeSegment` reassigns it after each change.
     */
    var totalDuration: PlaybackTime = computeDuration()

    /**
     * Converts an [PlaybackAudioTimelinePosition] to a [SyncMediaTimelinePositionData].
     */
    fun toSyncPosition(audioTimelinePosition: PlaybackAudioTimelinePosition): SyncMediaTimelinePositionData {
        // A negative playback index maps to the start of the first sync segment, and an index past
        // the end maps to `endPosition`.
        if (audioTimelinePosition.audioSegmentIndex < 0) {
            return SyncMediaTimelinePositionData(0, 0)
        }


        if (audioTimelinePosition.audioSegmentIndex > segments.lastIndex) {
            return endPosition()
        }

        val playbackSegment = segments[audioTimelinePosition.audioSegmentIndex]

        // Original clips are scanned in order, and the first one whose adjusted end lies past the
        // offset owns it. For example, with `firstSegmentOffset` 1000 and clips 1000–3000 and
        // 3000–5000, offset 2500 skips the first clip (adjusted end 2000) and lands in the second
        // at 2500 − 2000 = 500.
        playbackSegment.originalSegments.forEachIndexed { idx, originalSegment ->
            when (val endTime = originalSegment.endMs) {
                is PlaybackEndTime.TimeEndOfSource -> {
                    // A clip that plays to the end of its file holds every offset from its start.
                    return SyncMediaTimelinePositionData(
                        originalSegment.segmentIndex,
                        maxOf(audioTimelinePosition.offsetWithinSegmentMs - (originalSegment.startMs - playbackSegment.firstSegmentOffset), 0)
                    )
                }
                is PlaybackEndTime.TimeValue -> {
                    val adjustedEnd = endTime.value - playbackSegment.firstSegmentOffset

                    // In a playback segment that is not the final one, an offset beyond every clip
                    // end is still given to the last clip rather than falling through to
                    // `endPosition`.
                    if ((adjustedEnd <= audioTimelinePosition.offsetWithinSegmentMs && idx == playbackSegment.originalSegments.lastIndex && audioTimelinePosition.audioSegmentIndex != segments.lastIndex) || adjustedEnd > audioTimelinePosition.offsetWithinSegmentMs) {

                        val adjustedStart = originalSegment.startMs - playbackSegment.firstSegmentOffset

                        val offsetWithinSegment = audioTimelinePosition.offsetWithinSegmentMs - adjustedStart

                        return SyncMediaTimelinePositionData(
                            originalSegment.segmentIndex,
                            maxOf(offsetWithinSegment, 0)
                        )
                    }
                }
            }
        }

        // Reached only when the offset lies past every clip of the final playback segment.
        return endPosition()
    }

    /**
     * Maps an absolute millisecond value onto a playback segment index and an offset within it,
     * consuming each segment's duration in turn.
     */
    fun toAudioPosition(ms: Int): PlaybackAudioTimelinePosition {
        var remainingMs = ms
        if (ms < 0) {
            return PlaybackAudioTimelinePosition(0, 0)
        }

        segments.forEachIndexed { idx, playbackAudioTimelineSegment ->
            when (val time = playbackAudioTimelineSegment.totalDuration) {
                // A segment of unknown length is assumed to contain whatever time remains.
                PlaybackTime.TimeUnset -> {
                    return PlaybackAudioTimelinePosition(idx, remainingMs)
                }
                is PlaybackTime.TimeValue -> {
                    if (remainingMs < time.value) {

                        // Within the segment containing the time, the remainder is consumed clip
                        // by clip using the length that `resolveEndMode` reports.
                        playbackAudioTimelineSegment.originalSegments.forEach { originalSegment ->
                            when (val resolvedEnd = originalSegment.resolveEndMode()) {
                                PlaybackTime.TimeUnset -> {
                                    return PlaybackAudioTimelinePosition(
                                        idx,
                                        originalSegment.startMs + remainingMs,
                                    )
                                }
                                is PlaybackTime.TimeValue -> {
                                    if (remainingMs < resolvedEnd.value) {
                                        // The result is expressed relative to
                                        // `firstSegmentOffset`, the same frame that
                                        // `toSyncPosition` reads.
                                        return PlaybackAudioTimelinePosition(idx, remainingMs + originalSegment.startMs - playbackAudioTimelineSegment. firstSegmentOffset)
                                    }
                                    remainingMs -= resolvedEnd.value

                                }
                            }
                        }

                    }

                    remainingMs -= time.value
                }
            }
        }

        // Times beyond every known segment give an index one past the last segment, which
        // `toSyncPosition` turns into `endPosition`.
        return PlaybackAudioTimelinePosition(segments.size, 0)
    }

    /**
     * Segments of unknown length add nothing, so durations of 1000, unset and 2500 give
     * `TimeValue(3500)`. The result is `TimeUnset` only when no segment length is known.
     */
    private fun computeDuration(): PlaybackTime {
        // The total is known as soon as at least one segment has a known duration.
        var anyTimeKnown = false

        var totalDurationValue = 0
        segments.forEach {
            when (val time = it.totalDuration) {
                PlaybackTime.TimeUnset -> {
                }
                is PlaybackTime.TimeValue -> {
                    anyTimeKnown = true
                    totalDurationValue += time.value
                }
            }
        }

        return if (anyTimeKnown) {
            PlaybackTime.TimeValue(totalDurationValue)
        } else {
            PlaybackTime.TimeUnset
        }
    }

    /**
     * Uses the count of all sync segments as the segment index, one past the last valid index.
     */
    fun endPosition(): SyncMediaTimelinePositionData {
        return SyncMediaTimelinePositionData(syncMediaSegments.size, 0)
    }

    /**
     * Resizes a segment, and returns which segments were affected
     */
    fun resizeSegment(segmentToResizeIndex: Int, newSegmentDuration: Int): List<OriginalSegmentUpdateData> {
        // The index is into the playback segments, not into the sync segments.
        val playbackSegment = segments[segmentToResizeIndex]

        val segmentUpdates: List<OriginalSegmentUpdateData> = run resize@{
            if (playbackSegment.originalSegments.isEmpty()) {
                return@resize emptyList()
            }

            val affectedSegments: MutableList<OriginalSegmentUpdateData> = mutableListOf()

            val newSegmentDurationCoerced = maxOf(newSegmentDuration, 0)

            // An unknown end is treated as `Int.MAX_VALUE`, so a segment that plays to the end of
            // its file can only be shortened.
            val currentDuration = playbackSegment.playbackEnd.let { if (it is PlaybackEndTime.TimeValue) it.value - playbackSegment.firstSegmentOffset else Int.MAX_VALUE }

            // Growing extends only the last clip. For example, with `firstSegmentOffset` 1000 and
            // a playback end of 4000, the current duration is 3000; a new duration of 3500 moves
            // that clip's `endMs` out by 500.
            if (newSegmentDurationCoerced > currentDuration) {
                val playbackSegmentLastOriginalSegment = playbackSegment.originalSegments.lastOrNull() ?: return@resize emptyList()

                // This length is read before `endMs` changes, so `newDurationMs` holds the old
                // length while `newModeType` holds the new one.
                val newApproximateDuration = when (val resolvedEnd = playbackSegmentLastOriginalSegment.resolveEndMode()) {
                    PlaybackTime.TimeUnset -> {
                        playbackSegmentLastOriginalSegment.approximateDurationMs
                    }
                    is PlaybackTime.TimeValue -> {
                        resolvedEnd.value
                    }
                }

                val endMsChange = newSegmentDurationCoerced - currentDuration

                val endTime = playbackSegmentLastOriginalSegment.endMs
                when (endTime) {
                    is PlaybackEndTime.TimeEndOfSource -> {
                        // A last clip that plays to the end of its file cannot be lengthened, so
                        // nothing is reported.
                        return@resize emptyList()
                    }
                    is PlaybackEndTime.TimeValue -> {
                        playbackSegmentLastOriginalSegment.endMs = PlaybackEndTime.TimeValue(endTime.value + endMsChange)
                    }
                }
                affectedSegments.add(
                    OriginalSegmentUpdateData(
                        originalSegmentIndex = playbackSegmentLastOriginalSegment.segmentIndex,
                        newDurationMs = newApproximateDuration,
                        newModeType = (playbackSegmentLastOriginalSegment.resolveEndMode() as PlaybackTime.TimeValue).value,
                    )
                )

                affectedSegments
            } else {
                // The segment that crosses the new end is cut there; all segments after it
                // are collapsed to zero length at the new end.

                val newEnd = newSegmentDurationCoerced + playbackSegment.firstSegmentOffset

                // Counts the clips visited, including the one that gets cut, so the later `drop`
                // starts with the first clip after the cut.
                var originalSegmentsEncountered = 0
                for (originalSegment in playbackSegment.originalSegments) {
                    originalSegmentsEncountered++

                    val newSegmentType = originalSegment.resolveEndMode()
                    val newApproximateDuration = when (newSegmentType) {
                        // A clip of unknown length is cut at the new end and the method returns at
                        // once, leaving any later clips untouched.
                        PlaybackTime.TimeUnset -> {
                            // Duration not known: cut this segment at the new end and stop.
                            originalSegment.endMs = PlaybackEndTime.TimeValue(newEnd)
                            // A start later than the new end is pulled back so the clip never has
                            // a negative span. The same clamp is used below.
                            if (newEnd < originalSegment.startMs) {
                                originalSegment.startMs = newEnd
                            }
                            return@resize listOf(
                                OriginalSegmentUpdateData(
                                    originalSegmentIndex = originalSegment.segmentIndex,
                                    newDurationMs = originalSegment.approximateDurationMs,
                                    newModeType = (originalSegment.resolveEndMode() as PlaybackTime.TimeValue).value,
                                )
                            )
                        }
                        is PlaybackTime.TimeValue -> {
                            newSegmentType.value
                        }
                    }

                    val endTime = originalSegment.endMs
                    val originalSegmentEndMs = (endTime as? PlaybackEndTime.TimeValue)?.value ?: 0

                    val relativeEnd = originalSegmentEndMs - playbackSegment.firstSegmentOffset

                    // Clips that already end at or before the new duration are kept as they are.
                    if (relativeEnd <= newSegmentDurationCoerced) {
                        continue
                    }

                    // For example, with offset 1000, clips 1000–2000, 2000–3000 and 3000–4000, and
                    // a new duration of 1500, the new end is 2500. The second clip becomes
                    // 2000–2500 and the loop stops.
                    originalSegment.endMs = PlaybackEndTime.TimeValue(newEnd)
                    if (newEnd < originalSegment.startMs) {
                        originalSegment.startMs = newEnd
                    }
                    affectedSegments.add(
                        OriginalSegmentUpdateData(
                            originalSegmentIndex = originalSegment.segmentIndex,
                            newDurationMs = newApproximateDuration,
                            newModeType = (originalSegment.resolveEndMode() as PlaybackTime.TimeValue).value,
                        )
                    )
                    break
                }

                // When no clip crosses the new end, every clip has been counted and this list is
                // empty.
                playbackSegment.originalSegments.drop(originalSegmentsEncountered).forEach { originalSegment ->
                    val newApproximateDuration = when (val time = originalSegment.resolveEndMode()) {
                        PlaybackTime.TimeUnset -> {
                            originalSegment.approximateDurationMs
                        }
                        is PlaybackTime.TimeValue -> {
                            time.value
                        }
                    }

                    // Continuing the example, the third clip becomes 2500–2500 and is reported
                    // with a zero `newModeType`.
                    originalSegment.startMs = newEnd
                    originalSegment.endMs = PlaybackEndTime.TimeValue(newEnd)

                    affectedSegments.add(
                        OriginalSegmentUpdateData(
                            originalSegmentIndex = originalSegment.segmentIndex,
                            newDurationMs = newApproximateDuration,
                            newModeType = 0,
                        )
                    )
                }

                affectedSegments
            }
        }

        // Store the new durations as fixed durations in the sync media segments.
        segmentUpdates.forEach { update ->
            syncMediaSegments[update.originalSegmentIndex] = syncMediaSegments[update.originalSegmentIndex].copy(
                update.newModeType,
                SyncMediaSegmentDurationType.FIXED,
            )
        }
        // Recomputed after the in-place edits so that later reads of `totalDuration` use the
        // segments' current state.
        totalDuration = computeDuration()

        return segmentUpdates
    }

    /**
     * Converts a [SyncMediaTimelinePositionData] to a [PlaybackAudioTimelinePosition] based on the original segments.
     */
    fun toAudioPositionFromSync(originalSegmentPosition: SyncMediaTimelinePositionData): PlaybackAudioTimelinePosition {
        // Finds the first clip whose sync index is at or after the requested one. If the requested
        // sync segment has no audio, the position snaps to the start of the next clip that does.
        segments.forEachIndexed { index, playbackSegment ->
            playbackSegment.originalSegments.firstOrNull { it.segmentIndex >= originalSegmentPosition.segmentIndex }?.let { matchingSegment ->
                var adjustedOffset = matchingSegment.startMs - playbackSegment.firstSegmentOffset

                // The requested offset is added only on an exact match. A position in a skipped,
                // audio-less segment lands at the next clip's start.
                if (matchingSegment.segmentIndex == originalSegmentPosition.segmentIndex) {
                    adjustedOffset += originalSegmentPosition.offsetWithinSegmentMs
                }

                return PlaybackAudioTimelinePosition(
                    index,
                    adjustedOffset
                )
            }
        }

        // A sync index beyond every audio clip maps to one past the last playback segment.
        return PlaybackAudioTimelinePosition(segments.size, 0)
    }

    fun toAbsoluteMs(audioTimelinePosition: PlaybackAudioTimelinePosition): Int {
        if (segments.isEmpty()) return 0
        if (audioTimelinePosition.audioSegmentIndex < 0) return 0
        // Past the end, the full sum is returned only when every length is known. Otherwise the
        // result is 0.
        if (audioTimelinePosition.audioSegmentIndex > segments.lastIndex) {
            val allDurationsKnown = segments.all { it.totalDuration is PlaybackTime.TimeValue }
            if (!allDurationsKnown) return 0
            // Playback ended; total is known.
            return segments.sumOf { (it.totalDuration as PlaybackTime.TimeValue).value }
        }

        val totalsBefore = segments.take(audioTimelinePosition.audioSegmentIndex)
            .all { it.totalDuration is PlaybackTime.TimeValue }

        // Any unknown length before the current segment makes the absolute time unknowable, and 0
        // is returned.
        if (!totalsBefore) return 0

        val baseOffset = segments.take(audioTimelinePosition.audioSegmentIndex).sumOf {
            (it.totalDuration as PlaybackTime.TimeValue).value
        }

        val currentSegment = segments[audioTimelinePosition.audioSegmentIndex]
        val offsetWithin = audioTimelinePosition.offsetWithinSegmentMs
        var timeline = 0

        // `timeline` sums the lengths of the clips before the one holding the offset, so gaps
        // between merged clips in the source file are not counted.
        for (originalSegment in currentSegment.originalSegments) {
            when (val end = originalSegment.endMs) {
                PlaybackEndTime.TimeEndOfSource -> {
                    // For a clip that plays to the end of its file, the offset is taken directly
                    // as time from the segment start.
                    return baseOffset + offsetWithin
                }
                is PlaybackEndTime.TimeValue -> {
                    val relativeEnd = end.value - currentSegment.firstSegmentOffset
                    if (offsetWithin < relativeEnd) {
                        // This is the offset minus the clip's start relative to
                        // `firstSegmentOffset`, clamped at 0 for offsets falling in a gap before
                        // the clip.
                        val delta = (offsetWithin - originalSegment.startMs) + currentSegment.firstSegmentOffset
                        val within = delta.coerceAtLeast(0)
                        return baseOffset + timeline + within
                    } else {
                        val resolved = originalSegment.resolveEndMode() as PlaybackTime.TimeValue
                        timeline += resolved.value
                    }
                }
            }
        }

        // Offsets past every clip end are clamped to the summed clip lengths of the segment.
        return baseOffset + timeline
    }
}
