package com.telnetro.readingsystem.search

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.SearchResultItem

/**
 * Reads the results of an executed search query, in document order.
 */
interface SearchResultItemIterator {
    /**
     * Returns the next result, or null when there are no more.
     */
    suspend fun next(): TelnetroResult<SearchResultItem?>

    suspend fun take(count: Int): TelnetroResult<List<SearchResultItem>>

    suspend fun takeRemaining(): TelnetroResult<List<SearchResultItem>>
}
