/*
 * Reports search progress and results for a request id, with processed and total counts that let a
 * caller compute how far the search has gone.
 */
package app.channel;

import com.telnetro.readingsystem.base.SearchResultItem;

import java.util.List;

public interface SearchCallback {

    void onSearchProgress(int requestId, int processed, int total);

    void onSearchResults(int requestId, int processed, int total, List<SearchResultItem> results);
}
