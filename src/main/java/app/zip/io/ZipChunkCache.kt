/*
 * Serves byte ranges of a random-access source from an in-memory list of fetched chunks. readRange
 * checks the range and returns a slice of the first cached chunk that covers it. On a miss it
 * fetches either the whole source, when the source is small, or just the requested range, and
 * appends the result to the list. getChunkView exposes that list directly, and toChunkMap copies
 * it into a map keyed by "start-end" strings.
 */
package app.zip.io

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.base.ByteRange
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.exception.toTelnetroException

class ZipChunkCache(
    private val dataSource: RandomAccessDataSource,
    private val options: ZipResourceProviderOptions
) {
    /**
     * Chunks are only ever appended, never evicted or merged, so overlapping entries can pile up;
     * lookup uses the first one that covers the request.
     */
    private val chunks = mutableListOf<ChunkCacheItem>()

    /**
     * Returns the backing list itself, so a caller's edits change what later lookups find.
     */
    fun getChunkView(): MutableList<ChunkCacheItem> = chunks

    fun readRange(start: ULong, end: ULong): TelnetroResult<UByteArray> {
        val disk = dataSource.size.toULong()
        // The end is exclusive and may equal the source size; an empty or reversed range is
        // rejected.
        if (start >= end || end > disk) {
            return TelnetroResult.Error(
                ZipResourceException(
                    errorType = ZipErrorCode.INVALID_START_END_OFFSETS,
                    message = "start: $start, end: $end, sizeOfDisk: $disk"
                )
            )
        }

        val found = chunks.firstOrNull {
            it.range.start.toULong() <= start && it.range.end.toULong() >= end
        }
        if (found != null) {
            val base = found.range.start.toULong()
            // Offsets are taken relative to the chunk start: for a chunk starting at 1000, a
            // request for 1010..1020 slices 10 until 20.
            val s = (start - base).toInt()
            val e = (end - base).toInt()
            return TelnetroResult.Success(found.data.sliceArray(s until e))
        }

        // Small archives are fetched and cached whole
        val shouldFetchAll =
            disk < (options.preferredChunkSize * 1.5).toULong() &&
                    disk < options.maxChunkSize.toULong()

        val (fetchStart, fetchEnd) = if (shouldFetchAll) {
            0uL to disk
        } else {
            start to end
        }

        return try {
            val data = dataSource.fetchChunk(start = fetchStart.toLong(), end = fetchEnd.toLong())
            val u = data.toUByteArray()
            chunks.add(
                ChunkCacheItem(
                    range = ByteRange(start = fetchStart.toLong(), end = fetchEnd.toLong()),
                    data = u
                )
            )

            // A whole-source chunk starts at 0, so absolute offsets slice it directly.
            if (shouldFetchAll) {
                TelnetroResult.Success(u.sliceArray((start.toInt())..<(end.toInt())))
            } else {
                TelnetroResult.Success(u)
            }
        } catch (e: Exception) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    fun toChunkMap(): MutableMap<String, ByteArray> {
        val out = mutableMapOf<String, ByteArray>()
        for (chunk in chunks) {
            out["${chunk.range.start}-${chunk.range.end}"] = chunk.data.toByteArray()
        }
        return out
    }
}
