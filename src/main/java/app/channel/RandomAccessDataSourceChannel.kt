/*
 * Answers random-access data requests from the bridge by reading byte ranges from a data source
 * and returning them Base64-encoded. handleRequest passes each request to fetchData, which finds
 * the source by id through the interactor, reads from start to end and wraps the bytes in a Fetch
 * response. The interactor must be set before requests arrive.
 */
package app.channel

import android.util.Base64
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import com.telnetro.readingsystem.exception.DataFetchFailureException
import kotlinx.coroutines.CompletableDeferred

class RandomAccessDataSourceChannel : NativeBridgeChannel() {
    @JvmField
    var interactor: DataSourceProvider? = null
    override val channelId = NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE

    private suspend fun fetchData(
        request: RandomAccessDataSourceIncomingRequest.Fetch,
    ): RandomAccessDataSourceOutgoingResponse.Fetch {
        val data = interactor?.getDataSource(request.sourceId)?.fetch(
            request.start,
            request.end
        )

        // data is null when no interactor is set or the provider returns no source for sourceId,
        // and both cases throw DataFetchFailureException.
        if (data == null) {
            throw DataFetchFailureException()
        } else {
            // NO_WRAP leaves out line breaks, so the encoded chunk is one continuous string.
            return RandomAccessDataSourceOutgoingResponse.Fetch(
                Base64.encodeToString(
                    data,
                    Base64.NO_WRAP
                )
            )
        }
    }

    suspend fun handleRequest(
        request: RandomAccessDataSourceIncomingRequest,
    ): RandomAccessDataSourceOutgoingResponse {
        when(request) {
            is RandomAccessDataSourceIncomingRequest.Fetch -> {
                return fetchData(request)
            }
        }
    }

    fun setInteractor(interactor: DataSourceProvider) {
        this.interactor = interactor
    }
}

// Reads the chunk and hands it over through a deferred.
private suspend fun RandomAccessDataSource.fetch(start: Long, end: Long): ByteArray {
    val deferred = CompletableDeferred<ByteArray>()
    // The deferred is already complete when it is awaited, so await returns the same bytes at
    // once, and fetchChunk runs in the calling coroutine.
    deferred.complete(fetchChunk(start, end))
    return deferred.await()
}
