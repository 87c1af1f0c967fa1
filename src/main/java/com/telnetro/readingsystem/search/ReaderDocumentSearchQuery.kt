package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderDocument

/**
 * A search query that can be run over reader documents.
 */
interface ReaderDocumentSearchQuery {
    /**
     * Starts the search in [readerDocuments]; the results are read through the returned iterator.
     */
    fun execute(readerDocuments: List<ReaderDocument>): SearchResultItemIterator
}
