/*
 * Runs document search iteration over the native bridge. Each fetch sends a request tagged with
 * the search channel id and suspends until the response arrives. It then casts the response to the
 * type matching the request and unwraps its item or items. Requests go through bridgeInput, so the
 * owning component must set it before any fetch is made.
 */
package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.search.SearchOutgoingRequest
import com.telnetro.readingsystem.base.SearchResultItem

class SearchController2 : NativeBridgeChannel() {
    override val channelId: NativeBridgeChannelId
        get() = NativeBridgeChannelId.READER_DOCUMENT_SEARCH

    /**
     * JvmField exposes this as a plain Java field, and setInteractor writes the same field.
     */
    @JvmField
    var interactor: SearchCallback? = null

    /**
     * Advances the iterator identified by iteratorId by one item; a response of any other type
     * makes the cast throw ClassCastException.
     */
    suspend fun fetchSearchItem(iteratorId: Int): SearchResultItem {
        val response = bridgeInput.sendRequest(SearchOutgoingRequest.IteratorNext(iteratorId), channelId)
        val res = response.await() as SearchIncomingResponse.IteratorNext
        return res.item
    }

    suspend fun fetchRemainingItems(iteratorId: Int): List<SearchResultItem> {
        val response = bridgeInput.sendRequest(SearchOutgoingRequest.IteratorTakeRemaining(iteratorId), channelId)
        val res = response.await() as SearchIncomingResponse.IteratorTakeRemaining
        return res.items
    }

    /**
     * Sends count along with iteratorId and returns the item list carried by the IteratorTake
     * response.
     */
    suspend fun takeItems(iteratorId: Int, count: Int): List<SearchResultItem> {
        val response = bridgeInput.sendRequest(SearchOutgoingRequest.IteratorTake(iteratorId, count), channelId)
        val res = response.await() as SearchIncomingResponse.IteratorTake
        return res.items
    }

    fun setInteractor(interactor: SearchCallback) {
        this.interactor = interactor
    }

}
