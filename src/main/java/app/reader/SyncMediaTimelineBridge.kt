/*
 * Presents a sync media timeline to the reading system. Static timeline metadata is copied from
 * timelineData and kept locally, while locator and position lookups are sent to the
 * SyncMediaController along with channelId. Each suspend lookup wraps its controller call so that
 * any Throwable comes back as TelnetroResult.Error. The callback-style overloads pass those
 * suspend functions to ResultLauncher.runBlockWithResult with this object as the scope. Converting
 * between a millisecond offset and a segment position needs no channel call and uses only the
 * local segment durations.
 */
package app.reader

import app.channel.SyncMediaController
import app.navigation.NavigationItem
import app.navigation.ResultLauncher
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationNavigationItem
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Sync media timeline whose locator and position lookups are forwarded over the given channel.
 */
class SyncMediaTimelineBridge(
    val channelId: Int,
    private val timelineData: SyncMediaTimelineData,
    private val channel: SyncMediaController,
) : SyncMediaTimeline, CoroutineScope {

    /**
     * This scope is handed to ResultLauncher by every callback overload. Its context holds only
     * the Main dispatcher and no Job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override val syncMediaFormat: SyncMediaFormat = timelineData.syncMediaFormat

    /**
     * Seeded from timelineData. getApproximateOffsetMs returns it for any position past the last
     * segment, not the sum of the segment durations.
     */
    override var approximateDurationMs: Int = timelineData.approximateDurationMs

    override val readerPublicationDefaultLocatorUrl: String = timelineData.readerPublicationDefaultLocatorUrl

    override val mediaObjects: List<SyncMediaObjectData> = timelineData.mediaObjects

    /**
     * toMutableList makes a new list, so edits here do not change timelineData.segments.
     */
    override val segments: MutableList<SyncMediaSegmentData> = timelineData.segments.toMutableList()

    override suspend fun fetchLocator(position: SyncMediaTimelinePositionData): TelnetroResult<SimpleLocatorData> {
        return try {
            val locator = channel.fetchLocator(channelId, position = position)
            TelnetroResult.Success(locator)
        } catch (ex: Throwable) {
            // Any failure from the channel, whatever its type, is converted so that callers get a
            // result instead of an exception.
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelinePositionData> {
        return try {
            // The locator goes out in the same WebClientLocation message type that the
            // navigation-item lookup uses.
            val position = channel.fetchTimelinePosition(channelId, location = WebClientLocation.Locator(locator))
            TelnetroResult.Success(position)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelineRangeData> {
        return try {
            val range = channel.fetchTimelineRange(channelId, locator = locator)
            TelnetroResult.Success(range)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    /**
     * Sums the durations of all segments before segmentIndex, then adds the offset inside that
     * segment. That inner offset is not clamped. With segment durations 1000, 2000 and 1500,
     * position (2, 300) gives 1000 + 2000 + 300 = 3300.
     */
    override fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int {
        if (position.segmentIndex < 0) {
            return 0
        }

        // Any index past the end, including the segments.size sentinel produced by the reverse
        // conversion, maps to the whole duration.
        if (position.segmentIndex > segments.lastIndex) {
            return approximateDurationMs
        }

        val offset = (0 until position.segmentIndex).sumOf { index ->
            segments[index].approximateDurationMs
        }

        return offset + position.offsetWithinSegmentMs
    }

    /**
     * Inverse of getApproximateOffsetMs. With durations 1000, 2000 and 1500, an offset of 2500
     * skips segment 0 (running total 1000) and lands in segment 1, giving (1, 1500).
     */
    override fun getTimelinePositionFromApproximateOffsetMs(offsetMs: Int): SyncMediaTimelinePositionData {
        var accumulatedDuration = 0

        if (offsetMs <= 0) {
            return SyncMediaTimelinePositionData(
                segmentIndex = 0,
                offsetWithinSegmentMs = 0
            )
        }

        segments.forEachIndexed { index, segment ->
            if (offsetMs < (accumulatedDuration + segment.approximateDurationMs)) {
                return SyncMediaTimelinePositionData(
                    segmentIndex = index,
                    offsetWithinSegmentMs = offsetMs - accumulatedDuration
                )
            } else {
                accumulatedDuration += segment.approximateDurationMs
            }
        }

        // An offset at or past the total of all segment durations yields index segments.size, one
        // past the last segment. With an empty list, any positive offset yields (0, 0).
        return SyncMediaTimelinePositionData(
            segmentIndex = segments.size,
            offsetWithinSegmentMs = 0
        )
    }

    override fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (SyncMediaTimelineRangeData?) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // This single-argument call resolves to the suspend overload, which does the channel work
        // and the error wrapping.
        ResultLauncher.runBlockWithResult(
            coroutineScope = this,
            block = { fetchTimelineRange(locator) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    override suspend fun fetchTimelinePosition(item: ReaderPublicationNavigationItem): TelnetroResult<SyncMediaTimelinePositionData> {
        return try {
            // Only this reader's own navigation item type is supported
            if (item !is NavigationItem) {
                // This exception is caught just below and returned as an Error result, not thrown
                // to the caller.
                throw InvalidReaderPublicationNavigationItem()
            }

            // The item's spineIndex is sent in the publicationId field, together with the item's
            // id.
            val position = channel.fetchTimelinePosition(
                channelId,
                location = WebClientLocation.NavigationItem(publicationId = item.spineIndex, navigationItemId = item.id)
            )

            TelnetroResult.Success(position)
        } catch (ex: Throwable) {
            TelnetroResult.Error(ex.toTelnetroException())
        }
    }

    override fun fetchLocator(
        position: SyncMediaTimelinePositionData,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Callback form of the suspend fetchLocator; the result is routed through ResultLauncher.
        ResultLauncher.runBlockWithResult(
            coroutineScope = this,
            block = { fetchLocator(position) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    override fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (SyncMediaTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // Callback form of the locator-based suspend position lookup.
        ResultLauncher.runBlockWithResult(
            coroutineScope = this,
            block = { fetchTimelinePosition(locator) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    override fun fetchTimelinePosition(
        navigationItem: ReaderPublicationNavigationItem,
        onSuccess: (SyncMediaTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // Callback form of the navigation-item lookup, so an unsupported item type arrives through
        // onError.
        ResultLauncher.runBlockWithResult(
            coroutineScope = this,
            block = { fetchTimelinePosition(navigationItem) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

}
