/*
 * Holds one view's search state: the annotations drawn for each result range, a reverse map from
 * annotation to result item, and per-item display options. DocumentSearchImpl fills and empties
 * the first two maps as results and progress arrive, while this class reads them and applies
 * options. Options are stored as well as applied, so results drawn later pick them up.
 */
package reader.search

import app.channel.SearchController2
import app.channel.send
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.ReaderViewSearchAgent

internal class ViewSearchAgentImpl(val searchChannel: SearchController2, val annotationLayer: ReaderViewAnnotationLayer) : ReaderViewSearchAgent {
    val agentId = AgentIdGenerator.getNextId().also {
        AgentIdGenerator.setNextId(it + 1)
    }
    /**
     * Outer key is a result range; the inner map ties each item in that range to its drawn
     * annotation.
     */
    val rangeAnnotations = LinkedHashMap<ResultRangeKey, LinkedHashMap<SearchResultItem, ReaderViewAnnotation>>()
    val annotationToItem = LinkedHashMap<ReaderViewAnnotation, SearchResultItem>()
    /**
     * Kept until cleared, even for items not yet drawn.
     */
    val itemOptions = LinkedHashMap<SearchResultItem, ReaderViewAnnotationOptions>()


    override fun getSearchResultItemByAnnotation(annotation: ReaderViewAnnotation): SearchResultItem? {
        return annotationToItem.get(annotation)
    }

    @Throws(ViewAnnotationDestroyedException::class)
    override fun setSearchResultItemAnnotationOptions(searchResultItems: List<SearchResultItem>, options: ReaderViewAnnotationOptions) {
        for (item in searchResultItems) {
            itemOptions.set(key = item, value = options)
        }
        for (range in rangeAnnotations.entries) {
            // An item may sit in several ranges, and every matching annotation in all of them is
            // updated.
            val annotations = range.value.filter { entry -> searchResultItems.contains(entry.key) }
            for (annotation in annotations.values) {
                annotation.setOptions(options)
            }
        }
    }

    @Throws(ViewAnnotationDestroyedException::class)
    override fun clearAllSearchResultItemAnnotationOptions() {
        // Read before the clear below, so every annotation whose item had options is reset to
        // null.
        val items = itemOptions.keys
        for (range in rangeAnnotations.entries) {
            val annotations = range.value.filter { entry -> items.contains(entry.key) }
            for (annotation in annotations.values) {
                annotation.setOptions(null)
            }
        }
        this.itemOptions.clear()
    }

    override fun setSearchQuery(query: ReaderDocumentSearchQuery?) {
        // A null query, or one not of type TextSearchQueryImpl, is sent as a null queryId.
        searchChannel.bridgeInput.send(SearchOutgoingNotification.AgentSetQuery(agentId = agentId, queryId = (query as? TextSearchQueryImpl)?.queryId), channelId = searchChannel.channelId)
    }
}
