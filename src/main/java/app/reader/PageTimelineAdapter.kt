/*
 * Adapts a locator fetcher and a PageProgressionTimelineData snapshot to the
 * PageProgressionTimeline interface. Page count, visible range and timeline type are read directly
 * from the current data, while locator and position lookups are delegated to the interactor. Each
 * lookup comes in two forms. The suspend form turns every failure into TelnetroResult.Error. The
 * callback form hands that suspend call to ResultLauncher, with this adapter as the coroutine
 * scope.
 */
package app.reader

import app.channel.ViewBridge
import app.navigation.ResultLauncher
import app.navigation.NavigationItem
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PageProgressionTimelineType
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationNavigationItem
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class PageTimelineAdapter(
    data: PageProgressionTimelineData,
    readerViewChannelInteractor: ViewBridge
) : PageProgressionTimeline, CoroutineScope {

    /**
     * Mutable so that new timeline data can be swapped in. The three overriding properties below
     * read it on every access, so they always reflect the latest assignment.
     */
    var timelineData: PageProgressionTimelineData = data

    /**
     * The bridge passed to the constructor is kept only as a LocatorFetcher, which is all the
     * lookups below need.
     */
    val interactor: LocatorFetcher = readerViewChannelInteractor

    /**
     * Any coroutine started in this scope runs on Dispatchers.Main. The callback overloads pass
     * this adapter to ResultLauncher as that scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override val totalNumberOfPages: Int
        get() = timelineData.totalNumberOfPages

    override val visibleTimelineRange: PageProgressionTimelineRangeData
        get() = timelineData.visibleTimelineRange

    override val timelineType: PageProgressionTimelineType
        get() = timelineData.timelineType

    override fun fetchLocatorFromPageIndex(
        pageIndex: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // All callback overloads share one pattern. The lambda calls the matching suspend
        // overload, whose TelnetroResult already wraps any thrown error, and onSuccess and onError
        // are passed through to ResultLauncher unchanged.
        ResultLauncher.runBlockWithResult(this, {
            this.fetchLocatorFromPageIndex(pageIndex)
        }, onSuccess, onError)
    }

    override fun fetchLocatorFromPosition(
        position: PageProgressionTimelinePositionData,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        ResultLauncher.runBlockWithResult(this, {
            this.fetchLocatorFromPosition(position)
        }, onSuccess, onError)
    }

    override fun fetchPositionFromLocator(
        locator: SimpleLocatorData,
        onSuccess: (PageProgressionTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        ResultLauncher.runBlockWithResult(this, {
            this.fetchPositionFromLocator(locator)
        }, onSuccess, onError)
    }

    /**
     * Despite its name, this overload takes a navigation item rather than a locator. Its lambda
     * resolves to the suspend overload that takes a ReaderPublicationNavigationItem.
     */
    override fun fetchPositionFromLocator(
        navigationItem: ReaderPublicationNavigationItem,
        onSuccess: (PageProgressionTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        ResultLauncher.runBlockWithResult(this, {
            this.fetchPositionFromLocator(navigationItem)
        }, onSuccess, onError)
    }

    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): TelnetroResult<SimpleLocatorData> {
        return try {
            TelnetroResult.Success(interactor.fetchLocatorFromPageIndex(pageIndex))
        } catch (e: Throwable) {
            // Any Throwable raised by the interactor is returned as TelnetroResult.Error, so this
            // method never throws to its caller.
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): TelnetroResult<SimpleLocatorData> {
        return try {
            TelnetroResult.Success(interactor.fetchLocatorFromPosition(position))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): TelnetroResult<PageProgressionTimelinePositionData> {
        return try {
            // Both position lookups go through the interactor's fetchPositionFromLocation and
            // differ only in the WebClientLocation variant. Here the locator is wrapped as it is.
            TelnetroResult.Success(interactor.fetchPositionFromLocation(WebClientLocation.Locator(locator)))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun fetchPositionFromLocator(item: ReaderPublicationNavigationItem): TelnetroResult<PageProgressionTimelinePositionData> {
        return try {
            // Only items created as NavigationItem carry the spine index and id the interactor
            // needs. Any other implementation is rejected here, and since the throw is inside the
            // try, the caller receives TelnetroResult.Error instead of an exception.
            val navigationItem = item as? NavigationItem
                ?: throw InvalidReaderPublicationNavigationItem()
            // Only the spine index and id reach the interactor, so nothing else on the navigation
            // item affects the resulting position.
            TelnetroResult.Success(
                interactor.fetchPositionFromLocation(
                    WebClientLocation.NavigationItem(
                        navigationItem.spineIndex,
                        navigationItem.id
                    )
                )
            )
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }
}
