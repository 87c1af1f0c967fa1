package app.zip.io

import android.util.Log
import app.bridge2.ChunkedInputStream
import app.encryption.EncryptionException
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ByteRange
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipEntry
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import java.io.IOException
import java.io.InputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

/**
 * Serves one ZIP entry, or a byte range of its raw bytes, as a stream built from the given chunks.
 * The first chunk must hold the entry's local file header at zipEntry.startOffsetInChunk. Only one
 * stream can be opened per instance.
 */
internal class ZipResourceResponse(
    private val zipEntry: ZipEntry,
    options: ResourceRequestOptions,
    private val dataSource: RandomAccessDataSource,
    private val chunks: List<ByteRange>,
    override val metadata: ResourceMetadata,
    private val cache: ZipStreamProvider.ChunkCache
) : ResourceResponse {

    /**
     * Method 0 means stored; any other method is inflated as raw deflate below.
     */
    private val compressed: Boolean
        get() = zipEntry.compressionMethod != 0

    /**
     * The number of bytes that the file occupies in its compressed state (if compressed).
     */
    private val compressedSize: Long
        get() = if (compressed) zipEntry.compressedSize else zipEntry.uncompressedSize

    /**
     * Stores the byte range to be fetched. We need to calculate the range using the compressedSize rather than
     * uncompressedSize to make sure that raw data is fetched in case we decide to decompress it while reading it.
     */
    private val range: ByteRange? = options.range?.let {
        // An open-ended range runs to the end of the entry's raw (possibly compressed) bytes.
        ByteRange(
            start = it.start,
            end = it.end ?: compressedSize
        )
    }

    private var readStarted: Boolean = false
    private var aborted: Boolean = false

    internal var stream: InputStream? = null

    private var dataOffset = 0

    private var bytesRead = 0

    private lateinit var firstChunkData: ByteArray

    override fun abort() {
        stream?.close()
        aborted = true
    }

    override fun asBytes(): ByteArray {
        val input = this.asInputStream()
        try {
            val imageBytes = input.readBytes()
            return imageBytes
        } finally {
            input.close()
        }
    }

    override fun asInputStream(): InputStream {
        check(!readStarted) { "resource has already been read" }
        check(!aborted) { "resource has been aborted" }
        readStarted = true

        // Read the first chunk
        val firstBytes = fetchCachedChunk(chunks.first())

        // Extract the start offset of the file data from the local file header
        var byteIndex = zipEntry.startOffsetInChunk

        // The first four bytes of the header are read as a little-endian 32-bit value.
        val signature = (firstBytes[byteIndex].toInt() and 0xff) +
            ((firstBytes[byteIndex + 1].toInt() and 0xff) shl 8) +
            ((firstBytes[byteIndex + 2].toInt() and 0xff) shl 16) +
            ((firstBytes[byteIndex + 3].toInt() and 0xff) shl 24)
        // Local file header signature
        if (signature != 0x04034b50) {
            throw EncryptionException.InvalidChunkOffsetException()
        }

        // In the local header, offset 26 holds the file name length and offset 28 the extra field
        // length, both little-endian. The fixed part is 30 bytes, so a name of 10 and extra of 4
        // give dataOffset 44.
        byteIndex += 26
        val fileNameLength = (firstBytes[byteIndex].toInt() and 0xff) +
            ((firstBytes[byteIndex + 1].toInt() and 0xff) shl 8)

        byteIndex += 2
        val extraFieldLength = (firstBytes[byteIndex].toInt() and 0xff) +
            ((firstBytes[byteIndex + 1].toInt() and 0xff) shl 8)

        dataOffset = 30 + fileNameLength + extraFieldLength

        // Get compressed file data (if the resource is compressed). At this point we don't need to worry about
        // the location of the requested range. That will be handled in the each block below.
        val dataStart = zipEntry.startOffsetInChunk + dataOffset
        // If the entry ends inside the first chunk, cut there so bytes of the next entry are
        // excluded; otherwise keep the rest of the chunk.
        val remainingBytesSize = firstBytes.size - dataStart
        val end = if (remainingBytesSize > compressedSize) dataStart + zipEntry.compressedSize else firstBytes.size
        firstChunkData = firstBytes.copyOfRange(zipEntry.startOffsetInChunk + dataOffset, end.toInt())

        // If there is a requested range, check that it is fullfilled
        // by this first chunk; otherwise, check in which chunk it is
        val firstChunkIndex = if (range != null) {
            // We can assume that the start and end of the request are the _raw_ offsets
            // in the unprocessed body
            // We need to know which chunk our requested range is in. Since we want to
            // avoid having to resolve the chunk offsets joined together, we have to add
            // to the requested beginning and end, the offset of where the first chunk
            // starts
            chunks.indexOfFirst {
                // This is the range start as an absolute data-source offset. For example, a first
                // chunk starting at 0 with the header at 100, dataOffset 44 and range.start 10
                // gives 154.
                val requestedIndex = chunks.first().start + range.start + zipEntry.startOffsetInChunk + dataOffset
                requestedIndex < it.end && it.start <= requestedIndex
            }
        } else 0

        val firstFile = if (range == null) {
            // If there is not range, return the bytes from the first chunk
            firstChunkData
        } else if (firstChunkIndex == 0) {
            val l = firstChunkData.copyOfRange(
                range.start.toInt(),
                minOf(range.start.toInt() + (range.end - range.start).toInt(), firstChunkData.size)
            )
            l
        } else {
            val chunkToStartFrom = chunks[firstChunkIndex]
            // This is the offset of the starting chunk from the first chunk. Subtracting the
            // header position turns it into an entry-data offset. For example, a 1000-byte first
            // chunk with data at 144 gives scrapedRange 856, so range.start 900 maps to index 44.
            val virtualStart = chunks
                .subList(0, firstChunkIndex)
                .map { it.end - it.start }
                .sum()

            // Fetch requested chunk
            val chunk = fetchCachedChunk(chunkToStartFrom)

            // We now know how big the sliced area will possibly be at the beginning of the file
            // (it may be smaller if it is smaller than the actual chunk size)
            val scrapedRange = virtualStart - zipEntry.startOffsetInChunk - dataOffset

            // Then we can actually make the copy
            val requestedStart = (range.start - scrapedRange).toInt()
            val copyOf = chunk.copyOfRange(
                requestedStart,
                minOf(requestedStart + (range.end - range.start).toInt(), chunk.size)
            )
            copyOf
        }

        // Raw bytes handed out so far; reading stops at the range length or compressedSize.
        bytesRead = firstFile.size

        // Index of the last chunk handed out, shared between reads of the stream
        var currentChunkIndex = firstChunkIndex

        var inputStream: InputStream = ChunkedInputStream(
            firstFile,
            range?.let { it.end - it.start } ?: compressedSize) {

            // After abort() every further read fails.
            if (aborted) {
                throw IOException()
            }

            try {
                // If we have reached the end of the file (if the compressed size is given; otherwise we must assume
                // that we have reached the last chunk)
                if (bytesRead >= range?.let { it.end - it.start } ?: compressedSize) {
                    return@ChunkedInputStream null
                }

                // Fetch next chunk
                val nextChunk = chunks[++currentChunkIndex]
                val result = fetchCachedChunk(nextChunk)

                // Limit the length to avoid any padding bytes at the end (if the compressed size is given)
                val maxLength = (range?.let { it.end - it.start } ?: compressedSize) - bytesRead
                val bytes = result.copyOfRange(0, minOf(result.size, maxLength.toInt()))

                bytesRead += bytes.size
                bytes
            } catch (e: Exception) {
                // Fetch errors are logged and end the stream with null, the same value used for
                // end of data.
                Log.e("ZipResourceResponse", e.message, e)
                null
            }
        }

        if (compressed) {
            // Raw deflate without a zlib header, which is how ZIP stores deflated entries.
            val inflaterInputStream = object : InflaterInputStream(inputStream, Inflater(true)) {
                override fun close() {
                    try {
                        super.close()
                    } finally {
                        inf.end()
                    }
                }
            }
            inputStream = inflaterInputStream
        }

        // Kept so abort() can close it.
        stream = inputStream
        return inputStream
    }

    /**
     * The cache key is "start-end". A chunk of unexpected size is logged but still cached and
     * returned.
     */
    private fun fetchCachedChunk(range: ByteRange): ByteArray {
        val cacheKey = "${range.start}-${range.end}"
        synchronized(range) {
            val cachedChunk = cache.get(cacheKey)
            if (cachedChunk != null) {
                return cachedChunk
            } else {
                val chunk = dataSource.fetchChunk(range.start, range.end)

                // Verify that we got the expected amount of bytes
                val actualSize = chunk.size.toLong()
                val expectedSize = range.end - range.start
                if (actualSize != expectedSize) {
                    TelnetroReaderFramework.logError(
                        "Expected RandomAccessDataSource.fetchChunk(" + range.start + ", " + range.end +
                            ") to return " + expectedSize + " bytes of data. Actually got " +
                            chunk.size + " bytes."
                    )
                }

                cache.put(cacheKey, chunk)
                return chunk
            }
        }
    }
}
