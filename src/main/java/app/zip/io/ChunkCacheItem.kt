/*
 * Pairs a byte range of the archive with the bytes cached for it.
 */
package app.zip.io

import com.telnetro.core.io.base.ByteRange

data class ChunkCacheItem(
    val range: ByteRange,
    val data: UByteArray,
)
