package com.telnetro.core.io

/**
 * A source of publication bytes that can be read at any offset, for example a file or a remote
 * resource served with range requests.
 */
interface RandomAccessDataSource {
    /**
     * The total number of bytes in the source.
     */
    val size: Long

    /**
     * Returns the bytes from [start] (inclusive) to [end] (exclusive).
     */
    fun fetchChunk(start: Long, end: Long): ByteArray
}
