package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Timeline of a publication's SyncMedia, mapping between locators, navigation items and timeline positions.
 */
public interface SyncMediaTimeline {
    /**
     * Retrieves the approximate duration of a publication's SyncMedia, measured in milliseconds.
     *
     * @return The approximate duration in milliseconds.
     */
    public val approximateDurationMs: Int

    /**
     * Retrieves a list containing all SyncMedia objects associated with a publication.
     *
     * @return A list of SyncMediaObjectData.
     */
    public val mediaObjects: List<SyncMediaObjectData>

    /**
     * Retrieves the URL for a publication's default locator.
     *
     * @return The URL for a publication's default locator.
     */
    public val readerPublicationDefaultLocatorUrl: String

    /**
     * Retrieves a list of all SyncMedia segments associated with a publication.
     *
     * @return A list of SyncMediaSegmentData objects.
     */
    public val segments: List<SyncMediaSegmentData>

    /**
     * Retrieves the format of the SyncMedia associated with a specified publication.
     *
     * @return The format of the SyncMedia.
     */
    public val syncMediaFormat: SyncMediaFormat

    /**
     * Retrieves an approximate offset, measured in milliseconds, for the provided timeline position.
     *
     * @param position The position in the timeline.
     * @return An approximate offset in milliseconds.
     */
    public fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int

    /**
     * Retrieves a timeline position for an approximate offset in milliseconds.
     *
     * @param approximateOffsetMs The approximate offset in milliseconds.
     * @return A timeline position.
     */
    public fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData

    /**
     * Retrieves the locator for the provided timeline position, delivered through onSuccess, or a
     * TelnetroException through onError.
     */
    public fun fetchLocator(
        position: SyncMediaTimelinePositionData,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Suspending form of the call above. The outcome is returned as a TelnetroResult instead of
     * through callbacks.
     */
    public suspend fun fetchLocator(
        position: SyncMediaTimelinePositionData,
    ): TelnetroResult<SimpleLocatorData>

    /**
     * Retrieves a timeline position for the provided locator.
     *
     * @param locator The position in the text represented as a locator.
     * @param onSuccess The success callback that delivers a timeline position.
     * @param onError The error callback that delivers a TelnetroException error.
     */
    public fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (SyncMediaTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Suspending form of fetchTimelinePosition for a locator. It returns a TelnetroResult instead
     * of calling callbacks.
     */
    public suspend fun fetchTimelinePosition(
        locator: SimpleLocatorData,
    ): TelnetroResult<SyncMediaTimelinePositionData>

    /**
     * Retrieves a timeline position for the navigation document item.
     *
     * @param navigationItem The target navigation document item.
     * @param onSuccess The success callback that delivers a timeline position.
     * @param onError The error callback that delivers a TelnetroException error.
     */
    public fun fetchTimelinePosition(
        navigationItem: ReaderPublicationNavigationItem,
        onSuccess: (SyncMediaTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Suspending form of fetchTimelinePosition for a navigation item. It returns a TelnetroResult.
     */
    public suspend fun fetchTimelinePosition(
        navigationItem: ReaderPublicationNavigationItem,
    ): TelnetroResult<SyncMediaTimelinePositionData>

    /**
     * Retrieves a timeline range associated with a locator target.
     *
     * @param locator The locator for which a timeline range will be fetched.
     * @param onSuccess The success callback that delivers a timeline range.
     * @param onError The error callback that delivers a TelnetroException error.
     */
    public fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (SyncMediaTimelineRangeData?) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Suspending form of fetchTimelineRange. A successful result may still hold null, as in the
     * callback form, so callers must handle a missing range separately from an error.
     */
    public suspend fun fetchTimelineRange(
        locator: SimpleLocatorData,
    ): TelnetroResult<SyncMediaTimelineRangeData?>
}
