package com.telnetro.core.io.base

/**
 * A requested byte range from [start] (inclusive) to [end] (exclusive). A null end means up to
 * the end of the resource.
 */
data class ByteRangeRequest(
    val start: Long,
    val end: Long? = null,
)
