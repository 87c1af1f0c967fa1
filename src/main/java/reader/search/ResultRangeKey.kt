package reader.search

/**
 * Identifies one range of search results, from startIndex to endIndex.
 */
data class ResultRangeKey(val startIndex: Int, val endIndex: Int)
