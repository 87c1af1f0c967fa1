/*
 * Represents one visible reader page and forwards selection and content-rect requests for its
 * channel id to the view bridge. Each suspend method turns any thrown error into a
 * TelnetroResult.Error. Each callback overload passes its suspend counterpart to a navigation
 * helper along with the success and error callbacks. The page is its own CoroutineScope on the
 * main dispatcher, bound to coroutineJob.
 */
package app.reader

import app.channel.ViewBridge
import app.navigation.runBlockOnScope
import app.navigation.runBlockWithResult
import com.telnetro.core.base.Rect
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.PageSpreadSlot
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.telnetro.readingsystem.base.VisiblePage
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

internal class VisiblePageImpl(
    override var boundingClientRect: Rect?,
    override val pageSpreadSlot: PageSpreadSlot,
    override val rangeLocator: SimpleLocatorData,
    override val readerDocumentIndexInSpine: Int,
    override val startLocator: SimpleLocatorData,
    private val channelId: Int,
    private val viewChannel: ViewBridge,
) : VisiblePage, CoroutineScope {
    /**
     * Each page has its own Job; cancelling it cancels every coroutine started in this page's
     * scope.
     */
    internal val coroutineJob = Job()
    /**
     * A new context is built on each read, but every one holds the same Job, so cancellation still
     * reaches all of them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineJob

    override suspend fun fetchRectsForVisibleContent(locator: SimpleLocatorData?, options: VisibleContentRectsOptions): TelnetroResult<VisibleContentRectsResultData> {
        // Any Throwable, cancellation included, is returned as TelnetroResult.Error. The caller
        // never receives a thrown exception.
        return try { TelnetroResult.Success(viewChannel.fetchVisibleContentRects(channelId, locator, options)) } catch (error: Throwable) { TelnetroResult.Error(error.toTelnetroException()) }
    }

    /**
     * channelId picks which view gets the selection; any failure, including cancellation, comes
     * back as an Error.
     */
    override suspend fun setContentSelection(locator: SimpleLocatorData): TelnetroResult<Unit> {
        return try { viewChannel.setContentSelection(channelId, locator); TelnetroResult.Success(Unit) } catch (error: Throwable) { TelnetroResult.Error(error.toTelnetroException()) }
    }

    override fun setContentSelection(locator: SimpleLocatorData, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        // The block is the suspend overload, so failures reach the helper as a
        // TelnetroResult.Error rather than as a thrown exception.
        runBlockOnScope<Unit>({ setContentSelection(locator) }, onSuccess, onError)
    }

    override fun fetchRectsForVisibleContent(data: SimpleLocatorData?, options: VisibleContentRectsOptions, onSuccess: (VisibleContentRectsResultData) -> Unit, onError: (TelnetroException) -> Unit) {
        // As with selection, errors are already wrapped by the suspend overload before the helper
        // sees them.
        runBlockWithResult<VisibleContentRectsResultData>({ fetchRectsForVisibleContent(data, options) }, onSuccess, onError)
    }

}
