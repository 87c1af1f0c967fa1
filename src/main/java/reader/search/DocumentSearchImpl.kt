/*
 * Connects search to a bridge channel: it creates view search agents and text queries, announcing
 * each to the other side with a notification on searchChannel, and draws incoming search results
 * as annotations. Agents are kept by id so that result and progress callbacks can reach the
 * agent's annotation layer and its bookkeeping maps. onSearchResults draws one annotation per item
 * and records the batch under its start and end indexes, and onSearchProgress later destroys the
 * annotations of a matching range. Callbacks for an id not in the map, including one already
 * destroyed, return without effect.
 */
package reader.search

import android.util.Log
import app.channel.SearchCallback
import app.channel.SearchController2
import app.channel.send
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.ReaderViewSearchAgent

internal class DocumentSearchImpl(val searchChannel: SearchController2) : ReaderDocumentSearch, SearchCallback {
    /**
     * Agents by agentId; the two callbacks route through this map, so an agent must be in it to
     * receive results.
     */
    val agents = LinkedHashMap<Int, ViewSearchAgentImpl>()

    override fun createReaderViewSearchAgent(annotationLayer: ReaderViewAnnotationLayer): ReaderViewSearchAgent {
        val viewSearchAgent = ViewSearchAgentImpl(searchChannel, annotationLayer)
        // Registered before the CreateAgent notification goes out, so the agent is already in the
        // map when callbacks carrying its id are handled.
        agents.set(viewSearchAgent.agentId, viewSearchAgent)
        searchChannel.bridgeInput.send(SearchOutgoingNotification.CreateAgent(agentId = viewSearchAgent.agentId), channelId = searchChannel.channelId)
        return viewSearchAgent
    }

    override fun createTextQuery(queryString: String, options: TextSearchQueryOptions): ReaderDocumentSearchQuery {
        // The query is not tracked here; the CreateTextQuery notification carries its id, string
        // and options.
        val textSearchQuery = TextSearchQueryImpl(searchChannel)
        searchChannel.bridgeInput.send(SearchOutgoingNotification.CreateTextQuery(queryId = textSearchQuery.queryId, queryString = queryString, options = options), channelId = searchChannel.channelId)
        return textSearchQuery
    }

    override fun destroyReaderViewSearchAgent(agent: ReaderViewSearchAgent) {
        // An agent of any other type is ignored and nothing is sent.
        val impl = agent as? ViewSearchAgentImpl ?: return
        // The layer is asked to destroy all its annotations; the agent's own maps are left as they
        // are, but once removed from agents no callback reaches it again.
        agents.get(impl.agentId)?.let { d ->
            d.annotationLayer.destroyAllAnnotations()
        }
        agents.remove(impl.agentId)
        searchChannel.bridgeInput.send(SearchOutgoingNotification.DestroyAgent(agentId = impl.agentId), channelId = searchChannel.channelId)
    }

    // Drops the annotations that were created for the given result range.
    override fun onSearchProgress(agentId: Int, startIndex: Int, endIndex: Int) {
        val agent = agents.get(agentId) ?: return
        // The key is rebuilt from the indexes, so only a range that onSearchResults stored under
        // an equal key is found.
        val annotations = agent.rangeAnnotations.get(ResultRangeKey(startIndex = startIndex, endIndex = endIndex)) ?: return
        for (annotation in annotations.entries) {
            // Each annotation leaves the reverse map before it is destroyed, so
            // getSearchResultItemByAnnotation stops returning its item.
            agent.annotationToItem.remove(annotation.value)
            agent.annotationLayer.destroyAnnotation(annotation.value)
        }
        agent.rangeAnnotations.remove(ResultRangeKey(startIndex = startIndex, endIndex = endIndex))
    }

    override fun onSearchResults(agentId: Int, startIndex: Int, endIndex: Int, items: List<SearchResultItem>) {
        val agent = agents.get(agentId) ?: return
        // Collects this batch's item-to-annotation pairs before they are stored as one range.
        val annotations = LinkedHashMap<SearchResultItem, ReaderViewAnnotation>()
        try {
            for (item in items) {
                val drawnItem = agent.annotationLayer.createAnnotation(locator = item.locator)
                // Options set earlier for this item through setSearchResultItemAnnotationOptions
                // apply to the new annotation; an item with none gets null.
                drawnItem.setOptions(agent.itemOptions.get(item))
                agent.annotationToItem.set(key = drawnItem, value = item)
                annotations.set(key = item, value = drawnItem)
            }
            // Stored only after every item is drawn; if the layer turns out to be destroyed, the
            // range is not recorded.
            agent.rangeAnnotations.set(key = ResultRangeKey(startIndex = startIndex, endIndex = endIndex), value = annotations)
        } catch (e: ViewAnnotationLayerDestroyedException) {
            // Logs only when the configured level's ordinal is at or below ERROR's.
            if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                Log.e("TelnetroReaderFramework", "Cannot use a destroyed annotation layer with a search agent")
            }
        } catch (e: Exception) {
            if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                Log.e("TelnetroReaderFramework", "Cannot draw search results for a search agent", e)
            }
            // The items drawn so far are recorded so the range can still be dropped later.
            agent.rangeAnnotations.set(key = ResultRangeKey(startIndex = startIndex, endIndex = endIndex), value = annotations)
        }
    }
}
