/*
 * Plans how the archive is split into data chunks. planChunks runs in init and parses the central
 * directory records from the start of archiveData, then sorts the entries by local header offset.
 * It gives each entry a chunk index and offset, packing small neighbouring entries into one chunk
 * up to preferredChunkSize and splitting large entries into pieces of at most maxChunkSize. When
 * the cache holds exactly one chunk, entries at or after that chunk's start are mapped into it
 * instead; if that never happens, the cache's chunks are appended afterwards.
 * createArchiveSignature then finds the chunk that covers the central directory range.
 */
package app.zip.io

import app.license.toHexString
import com.telnetro.core.io.base.ByteRange
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveSignature
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.exception.TelnetroException
import vellazo.sha1

class ZipChunkPlanner(
    private val options: ZipResourceProviderOptions,
    private val archiveData: UByteArray,
    private val endOfCentralDirectory: EndOfCentralDirectory,
    bufferManager: ZipChunkCache,
) {
    val centralDirectoryEntries = mutableListOf<ZipCentralDirectoryEntry>()
    private val entryMapByFilename = mutableMapOf<String, ZipCentralDirectoryEntry>()
    /**
     * Used in planChunks as the number of central directory records to parse.
     */
    private val centralDirectoryOffset = endOfCentralDirectory.centralDirectoryEntries
    /**
     * SHA-1 over all of archiveData, computed once at construction.
     */
    private val archiveSignature: String = sha1(archiveData.toByteArray()).toHexString()

    val chunkConfigurations = mutableListOf<ZipDataChunkConfiguration>()
    /**
     * Set once the single cached chunk is added as a configuration; it suppresses the fallback in
     * init.
     */
    private var signatureChunkAdded = false

    /**
     * Shared by planChunks and the init fallback, so chunk indexes stay consecutive across both.
     */
    private var nextChunkIndex = 0
    /**
     * Cursor into archiveData, advanced by each parsed record's length.
     */
    private var readOffset: Int = 0

    init {
        this.planChunks(bufferManager)

        // The cached chunks are sorted by start and indexed after the planned chunks.
        if (!this.signatureChunkAdded) {
            // Add all chunks
            bufferManager
                .getChunkView()
                .sortedWith(ChunkRangeStartComparator())
                .forEach { chunk ->
                    this.chunkConfigurations.add(
                        ZipDataChunkConfiguration(
                            index = this.nextChunkIndex++,
                            offset = chunk.range.start.toULong(),
                            size = chunk.range.end - chunk.range.start
                        )
                    )
                }
        }
    }

    /**
     * Returns the first chunk that wholly contains the central directory, with the range made
     * relative to that chunk. For example, a chunk at 1000 of size 5000 and a directory at 4000 of
     * size 500 give the range 3000..3500. Throws when no chunk contains it.
     */
    fun createArchiveSignature(): ZipArchiveSignature {
        val signatureOffset = this.endOfCentralDirectory.centralDirectoryOffset
        val endOffset = signatureOffset + this.endOfCentralDirectory.centralDirectorySize

        var chunkIndex = -1
        for ((index, chunk) in this.chunkConfigurations.withIndex()) {
            val chunkEnd = chunk.offset + chunk.size.toULong()

            if (signatureOffset >= chunk.offset && endOffset <= chunkEnd) {
                chunkIndex = index
                break
            }
        }

        if (chunkIndex == -1) {
            throw TelnetroException("The chunk used for ZIP archive signature calculation not found")
        }

        val chunk = this.chunkConfigurations[chunkIndex]
        val range = ByteRange(
            (signatureOffset - chunk.offset).toLong(),
            (endOffset - chunk.offset).toLong()
        )

        return ZipArchiveSignature(
            chunkIndex,
            range,
            this.archiveSignature
        )
    }

    private fun planChunks(bufferManager: ZipChunkCache) {
        // Read central directory entries first
        for (count in 0..<this.centralDirectoryOffset.toInt()) {
            // Each parse gets the bytes from the cursor to the end of the array.
            val entry = ZipCentralDirectoryEntry(this.archiveData.sliceArray(this.readOffset..<this.archiveData.count()))

            this.readOffset += entry.recordLength
            this.centralDirectoryEntries.add(entry)
            // On a duplicate file name the later entry replaces the earlier one in the map, while
            // the list keeps both.
            this.entryMapByFilename[entry.fileName] = entry
        }

        if (this.centralDirectoryEntries.count() > 1) {
            // Sort central directory entries by local header offset if there are more than one
            this.centralDirectoryEntries.sortWith(LocalHeaderOffsetComparator())
        }

        // Map chunks for each sorted entry, optimizing for continuous zip archives (files inside are sorted)

        val chunkView = bufferManager.getChunkView()

        // A signature chunk exists only when the cache holds exactly one chunk.
        val signatureChunk = if (chunkView.count() == 1) {
            chunkView[0]
        } else {
            null
        }

        // The open chunk that may still take more entries; null forces the next entry to start a
        // new chunk.
        var lastCreatedChunk: ZipDataChunkConfiguration? = null

        for (index in 0..<this.centralDirectoryEntries.count()) {
            val entry = this.centralDirectoryEntries[index]
            val nextEntry = if (index < this.centralDirectoryEntries.count() - 1) {
                this.centralDirectoryEntries[index + 1]
            } else {
                null
            }

            // With local header offsets 0 and 300 and the central directory at 1000, the spans are
            // 300 and 700.
            entry.chunkSpan = (nextEntry?.localHeaderOffset ?: this.endOfCentralDirectory.centralDirectoryOffset) - entry.localHeaderOffset

            // Since the entries are sorted, once one entry reaches the cached chunk's start, all
            // later ones do too. They all share that one chunk, whose configuration the first of
            // them creates.
            if (signatureChunk?.range != null && entry.localHeaderOffset >= signatureChunk.range!!.start.toULong()) {
                if (!this.signatureChunkAdded) {
                    this.signatureChunkAdded = true

                    lastCreatedChunk = ZipDataChunkConfiguration(
                        index = this.nextChunkIndex++,
                        offset = signatureChunk.range!!.start.toULong(),
                        size = signatureChunk.range!!.end - signatureChunk.range!!.start
                    )

                    this.chunkConfigurations.add(lastCreatedChunk!!)
                } else {
                    // The last configuration is the signature chunk, because no other chunks are
                    // created after it.
                    lastCreatedChunk = this.chunkConfigurations[this.chunkConfigurations.count() - 1]
                }

                entry.chunkIndex = lastCreatedChunk.index
                entry.offsetInChunk = entry.localHeaderOffset - lastCreatedChunk.offset
                entry.chunkCount = 1
            } else if (lastCreatedChunk != null && lastCreatedChunk.size + entry.chunkSpan.toLong() < this.options.preferredChunkSize) {
                // This entry still fits into the last chunk
                entry.chunkIndex = lastCreatedChunk.index
                // The sorted spans are contiguous, so the entry begins where the chunk currently
                // ends.
                entry.offsetInChunk = lastCreatedChunk.size.toULong()
                entry.chunkCount = 1

                lastCreatedChunk.size += entry.chunkSpan.toLong()
            } else {
                // Create new chunk starting with this entry, it can span multiple chunks
                var chunkOffset = entry.localHeaderOffset
                entry.chunkIndex = this.nextChunkIndex
                entry.offsetInChunk = 0u

                var remainingSize = entry.chunkSpan

                // A span of 2500 with maxChunkSize 1000 yields chunks of 1000, 1000 and 500, and
                // chunkCount 3.
                while (remainingSize.toInt() > 0) {
                    val chunkSize = minOf(remainingSize, this.options.maxChunkSize.toULong())

                    lastCreatedChunk = ZipDataChunkConfiguration(
                        index = this.nextChunkIndex++,
                        offset = chunkOffset,
                        size = chunkSize.toLong()
                    )

                    this.chunkConfigurations.add(lastCreatedChunk)

                    entry.chunkCount += 1
                    remainingSize -= chunkSize
                    chunkOffset += chunkSize
                }
            }

            // A chunk that has reached preferredChunkSize is closed; a smaller final piece of a
            // split entry stays open for the next entry.
            if (lastCreatedChunk == null || lastCreatedChunk.size >= this.options.preferredChunkSize) {
                // Start a new chunk now
                lastCreatedChunk = null
            }
        }
    }

    companion object ZipChunkPlannerCompanion {
    }

    class LocalHeaderOffsetComparator : Comparator<ZipCentralDirectoryEntry> {
        override fun compare(a: ZipCentralDirectoryEntry, b: ZipCentralDirectoryEntry): Int {
            return a.localHeaderOffset.compareTo(b.localHeaderOffset)
        }
    }

    class ChunkRangeStartComparator : Comparator<ChunkCacheItem> {
        override fun compare(a: ChunkCacheItem, b: ChunkCacheItem): Int {
            return a.range.start.compareTo(b.range.start)
        }
    }

    /**
     * size is a var because entries appended to the chunk grow it.
     */
    data class ZipDataChunkConfiguration(val index: Int, val offset: ULong, var size: Long) {
    }
}
