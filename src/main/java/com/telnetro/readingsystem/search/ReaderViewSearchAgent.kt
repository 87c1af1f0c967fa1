package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException

/**
 * Shows the results of a search query as annotations in the reader view.
 */
interface ReaderViewSearchAgent {
    /**
     * Sets the query whose results are shown; null shows none.
     */
    fun setSearchQuery(query: ReaderDocumentSearchQuery?)

    fun getSearchResultItemByAnnotation(annotation: ReaderViewAnnotation): SearchResultItem?

    @Throws(ViewAnnotationDestroyedException::class)
    fun setSearchResultItemAnnotationOptions(searchResultItems: List<SearchResultItem>, options: ReaderViewAnnotationOptions)

    @Throws(ViewAnnotationDestroyedException::class)
    fun clearAllSearchResultItemAnnotationOptions()
}
