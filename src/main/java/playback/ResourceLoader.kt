/*
 * Measures the real source duration of timeline segments that play to the end of their source, and
 * resizes those segments in the timeline. loadAllItems picks the matching segment indices, shares
 * one AudioSourcePlayer across them, and calls loadItemWithRetry for each. It collects the
 * returned update data and releases the player at the end. A segment whose duration cannot be read
 * is reported through onError and skipped; the others still load.
 */
package playback

import android.content.Context
import app.audio.AudioSourcePlayer
import app.audio.AudioTimeline2
import app.audio.OriginalSegmentUpdateData
import app.audio.PlaybackEndTime
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType

/**
 * Loads the duration of the segment at [index] and resizes it in the timeline,
 * retrying [retryCount] more times before reporting a media load error.
 */
suspend fun loadItemWithRetry(
    player: AudioSourcePlayer,
    timeline: AudioTimeline2,
    index: Int,
    onError: ((Exception, Int, SyncMediaPlayerErrorType) -> Unit)?,
    retryCount: Int,
): List<OriginalSegmentUpdateData>? {
    val item = timeline.segments[index]
    return when (val result = player.getDuration(item.url)) {
        is TelnetroResult.Error -> {
            // retryCount counts the extra attempts, so the value 1 used by loadAllItems allows two
            // calls to getDuration. Zero or a negative value reports at once.
            if (retryCount <= 0) {
                // Reports the first original segment index, or 0 if the segment has none.
                onError?.invoke(
                    result.exception,
                    item.originalSegments.firstOrNull()?.segmentIndex ?: 0,
                    SyncMediaPlayerErrorType.MEDIA_LOAD_ERROR
                )
                return null
            }

            // The recursive result is the value of this branch, so a later success still resizes
            // the segment.
            loadItemWithRetry(player, timeline, index, onError, retryCount - 1)
        }

        is TelnetroResult.Success -> {
            // The new length is the end point minus firstSegmentOffset, and the end point is
            // capped at the source duration. Example: source 10000 and offset 2000; an end of 7000
            // gives 5000, and an end of 12000 gives 8000.
            val finalDuration = if (item.playToEndOfFile) {
                result.data.toInt() - item.firstSegmentOffset
            } else {
                item.playbackEnd.let {
                    when (it) {
                        is PlaybackEndTime.TimeEndOfSource -> {
                            result.data.toInt() - item.firstSegmentOffset
                        }

                        is PlaybackEndTime.TimeValue -> {
                            if (it.value <= result.data.toInt()) it.value - item.firstSegmentOffset
                            else result.data.toInt() - item.firstSegmentOffset
                        }
                    }
                }
            }

            return timeline.resizeSegment(index, finalDuration)
        }
    }
}

suspend fun loadAllItems(
    timeline: AudioTimeline2,
    resourceProvider: ResourceProvider,
    context: Context,
    onError: OnErrorReference
): List<OriginalSegmentUpdateData> {
    // Only segments ending at the end of their source need a measured duration.
    val segmentsToBeLoaded = timeline.segments
        .withIndex()
        .filter { it.value.playbackEnd is PlaybackEndTime.TimeEndOfSource }
        .map { it.index }

    // nothing to load
    if (segmentsToBeLoaded.isEmpty()) return listOf()

    val player = AudioSourcePlayer(resourceProvider, context)

    val resizedItems = mutableListOf<OriginalSegmentUpdateData>()

    for (index in segmentsToBeLoaded) {
        val originalSegments =
            loadItemWithRetry(
                player = player,
                timeline = timeline,
                index = index,
                onError = onError,
                retryCount = 1
            )
        // A null result means the error was already reported, so that segment adds nothing and the
        // loop moves on.
        if (originalSegments != null) resizedItems.addAll(originalSegments)
    }

    // The one shared player is released after all segments, unless it is already released.
    if (player.player?.isReleased == false) player.player?.release()
    return resizedItems
}
