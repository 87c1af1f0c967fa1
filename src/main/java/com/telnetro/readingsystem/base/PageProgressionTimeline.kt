/*
 * Declares what a page progression timeline exposes: its type, its page count and the range
 * currently visible. It also declares conversions from locators or navigation items to timeline
 * positions, and from page indices or positions back to locators. Unlike
 * PageProgressionTimelineData, which requires a range, this interface lets visibleTimelineRange be
 * null, so callers must handle that case.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Each fetch exists in two forms: a suspend call that returns a TelnetroResult, and a callback
 * form that reports through onSuccess or onError.
 */
public interface PageProgressionTimeline {
    public val timelineType: PageProgressionTimelineType
    public val totalNumberOfPages: Int
    public val visibleTimelineRange: PageProgressionTimelineRangeData?
    public suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): TelnetroResult<PageProgressionTimelinePositionData>
    public suspend fun fetchPositionFromLocator(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<PageProgressionTimelinePositionData>
    public fun fetchPositionFromLocator(
        locator: SimpleLocatorData,
        onSuccess: (PageProgressionTimelinePositionData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )
    public fun fetchPositionFromLocator(
        navigationItem: ReaderPublicationNavigationItem,
        onSuccess: (PageProgressionTimelinePositionData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )
    /**
     * Resolves a whole page only. fetchLocatorFromPosition takes a position that carries an offset
     * within the page as well as the page index.
     */
    public suspend fun fetchLocatorFromPageIndex(pageIndex: Int): TelnetroResult<SimpleLocatorData>
    public fun fetchLocatorFromPageIndex(
        pageIndex: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )
    public suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): TelnetroResult<SimpleLocatorData>
    public fun fetchLocatorFromPosition(
        position: PageProgressionTimelinePositionData,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )
}
