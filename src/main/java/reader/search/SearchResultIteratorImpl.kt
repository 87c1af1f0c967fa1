package reader.search

import android.os.Handler
import android.os.Looper
import app.channel.SearchController2
import app.channel.send
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.search.SearchResultItemIterator
import kotlin.coroutines.cancellation.CancellationException

internal class SearchResultIteratorImpl(val searchChannel: SearchController2) : SearchResultItemIterator {
    /**
     * Ids come from their own generator, separate from query and agent ids.
     */
    val iteratorId = IteratorIdGenerator.getNextId().also {
        IteratorIdGenerator.setNextId(it + 1)
    }

    // Releases the iterator on the other side once this object is collected.
    fun finalize() {
        // finalize runs on the finalizer thread, so the release message is posted to the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            searchChannel.bridgeInput.send(SearchOutgoingNotification.DestroyIterator(iteratorId), channelId = searchChannel.channelId)
        }
    }

    override suspend fun next(): TelnetroResult<SearchResultItem?> {
        try {
            // Any Throwable from the channel other than cancellation is returned as an Error
            // instead of being thrown to the caller.
            return TelnetroResult.Success(searchChannel.fetchSearchItem(iteratorId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun take(count: Int): TelnetroResult<List<SearchResultItem>> {
        try {
            // Failures and cancellation are handled the same way as in next.
            return TelnetroResult.Success(searchChannel.takeItems(iteratorId, count))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun takeRemaining(): TelnetroResult<List<SearchResultItem>> {
        try {
            return TelnetroResult.Success(searchChannel.fetchRemainingItems(iteratorId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return TelnetroResult.Error(e.toTelnetroException())
        }
    }
}
