package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.TextSearchQueryOptions

/**
 * Searches the text of reader documents.
 */
interface ReaderDocumentSearch {
    fun createTextQuery(queryString: String, options: TextSearchQueryOptions): ReaderDocumentSearchQuery

    /**
     * Creates an agent that shows the results of a query as annotations in [annotationLayer].
     */
    fun createReaderViewSearchAgent(annotationLayer: ReaderViewAnnotationLayer): ReaderViewSearchAgent

    fun destroyReaderViewSearchAgent(agent: ReaderViewSearchAgent)
}
