/*
 * Relays view queries and commands from native code over the VIEW channel and returns typed
 * replies. Every suspend method follows one path: it wraps its arguments in a matching
 * ViewOutgoingRequest, sends it with bridgeInput.sendRequest tagged with channelId, suspends on
 * await, and casts the reply to the paired ViewIncomingResponse subtype. The interactor listener
 * is stored here but no shown method reads it.
 */
package app.channel

import app.reader.LocatorFetcher
import com.telnetro.core.base.Length
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData

class ViewBridge : NativeBridgeChannel(), LocatorFetcher {
    /**
     * Every request below is sent with this id, so all of them are addressed to the VIEW channel.
     */
    override val channelId = NativeBridgeChannelId.VIEW
    /**
     * JvmField exposes this as a plain public field to Java callers, so it can be replaced without
     * going through setInteractor; it stays null until assigned.
     */
    @JvmField
    var interactor: ReadingSystemEventListener? = null

    // Publicly accessible suspend functions

    override suspend fun fetchPositionFromLocation(location: WebClientLocation): PageProgressionTimelinePositionData {
        val outgoing = ViewOutgoingRequest.FetchPositionFromLocator(location)
        // If the awaited reply is a different response subtype, the cast throws ClassCastException
        // to the caller; the three methods below do the same.
        val response = bridgeInput.sendRequest(outgoing, channelId).await() as ViewIncomingResponse.FetchPositionFromLocator
        return response.position
    }

    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData {
        val outgoing = ViewOutgoingRequest.FetchLocatorFromPageIndex(pageIndex)
        val response = bridgeInput.sendRequest(outgoing, channelId).await() as ViewIncomingResponse.FetchLocatorFromPageIndex
        return response.locator
    }

    override suspend fun fetchLocatorFromPosition(data: PageProgressionTimelinePositionData): SimpleLocatorData {
        val outgoing = ViewOutgoingRequest.FetchLocatorFromPosition(data)
        val response = bridgeInput.sendRequest(outgoing, channelId).await() as ViewIncomingResponse.FetchLocatorFromPosition
        return response.locator
    }

    /**
     * contentRoot may be null here, while setContentSelection requires one.
     */
    suspend fun fetchVisibleContentRects(pageIndex: Int, contentRoot: SimpleLocatorData?, rectsOptions: VisibleContentRectsOptions): VisibleContentRectsResultData {
        val outgoing = ViewOutgoingRequest.FetchRectsForVisibleContent(pageIndex, contentRoot, rectsOptions)
        val response = bridgeInput.sendRequest(outgoing, channelId).await() as ViewIncomingResponse.FetchRectsForVisibleContent
        return response.result
    }

    /**
     * Returns the whole reply rather than unwrapping a field, as setContentSelection does too.
     */
    suspend fun scrollBy(length: Length): ViewIncomingResponse.ScrollBy {
        val outgoing = ViewOutgoingRequest.ScrollBy(length)
        val response = bridgeInput.sendRequest(outgoing, channelId).await() as ViewIncomingResponse.ScrollBy
        return response
    }

    suspend fun setContentSelection(pageIndex: Int, contentRoot: SimpleLocatorData): ViewIncomingResponse.SetContentSelection {
        val outgoing = ViewOutgoingRequest.SetContentSelection(pageIndex, contentRoot)
        val response = bridgeInput.sendRequest(outgoing, channelId).await() as ViewIncomingResponse.SetContentSelection
        return response
    }

    /**
     * Overwrites any earlier listener; unlike the field, this setter cannot clear it to null.
     */
    fun setInteractor(interactor: ReadingSystemEventListener) {
        this.interactor = interactor
    }
}
