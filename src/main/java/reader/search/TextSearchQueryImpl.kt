/*
 * Wraps one text query that the other side knows by queryId. Executing it creates a result
 * iterator and sends the query, the iterator's id and the target documents in one notification.
 * When the object is collected, the other side is told to destroy the query.
 */
package reader.search

import android.os.Handler
import android.os.Looper
import app.channel.SearchController2
import app.channel.send
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.SearchResultItemIterator
import app.reader.ReaderDocumentImpl

internal class TextSearchQueryImpl(val searchChannel: SearchController2) : ReaderDocumentSearchQuery {
    /**
     * Reads the next id from QueryIdGenerator and advances it by one.
     */
    val queryId = QueryIdGenerator.getNextId().also {
        QueryIdGenerator.setNextId(it + 1)
    }

    override fun execute(readerDocuments: List<ReaderDocument>): SearchResultItemIterator {
        val iterator = SearchResultIteratorImpl(searchChannel)
        // Each document must be a ReaderDocumentImpl; otherwise the cast throws ClassCastException
        // before anything is sent.
        searchChannel.bridgeInput.send(SearchOutgoingNotification.ExecuteQuery(queryId = queryId, iteratorId = iterator.iteratorId, readerDocuments = readerDocuments.map { doc ->
            (doc as ReaderDocumentImpl)
            ReaderPublicationDocumentIndexes(publicationId = doc.publicationId, indexInSpine = doc.readerDocumentData.indexInSpine)
        }), channelId = searchChannel.channelId)
        return iterator
    }

    // Releases the query on the other side once this object is collected.
    fun finalize() {
        // finalize runs on the collector's finalizer thread, so the send is posted to the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            searchChannel.bridgeInput.send(SearchOutgoingNotification.DestroyQuery(queryId), channelId = searchChannel.channelId)
        }
    }
}
