package app.bridge2

import java.io.IOException
import java.io.InputStream
import kotlin.math.min

/**
 * Reads never cross a chunk boundary. With totalLength 10 and a 4-byte first chunk, read(buf, 0,
 * 8) returns 4, and the next call fetches the next chunk.
 */
class ChunkedInputStream(initialData: ByteArray, private val totalLength: Long, private val getNextChunk: () -> ByteArray?): InputStream() {
    private var currentChunk = initialData
    private var currentChunkLength = initialData.size
    private var chunkPosition = 0
    private var closed = false
    private var bytesRead = 0

    override fun read(): Int {
        if(closed) { throw IOException("Input stream has been closed")}
        // End of stream is decided by totalLength, not by getNextChunk running out.
        if (bytesRead >= totalLength) { return -1 } // end of stream
        if (chunkPosition >= currentChunkLength) {
            getNextChunk()?.let {
                currentChunk = it
                currentChunkLength = it.size
                chunkPosition = 0
            } ?: throw IOException() // Fail when no further chunk is available
        }
        bytesRead += 1
        // Masking maps the signed byte to 0..255, so -1 stays reserved for end of stream.
        return currentChunk[chunkPosition++].toInt() and 0xFF
    }

    override fun read(destinationArray: ByteArray, off: Int, len: Int): Int {
        if(closed) { throw IOException("Input stream has been closed")}
        if(bytesRead >= totalLength) { return -1 }
        if(chunkPosition >= currentChunkLength) {
            // Throw exception when no chunk, otherwise proceed with copying data into the destination array
            getNextChunk()?.let { currentChunk = it; currentChunkLength = it.size; chunkPosition = 0 } ?: throw IOException()
        }
        // (currentChunkLength - chunkPosition) is the maximum bytes that can be copied either to fill len bytes or reach the end of chunk
        val bytesToCopy = min(len, currentChunkLength - chunkPosition)
        // bytesToCopy is at most len and at most what remains in the current chunk.
        System.arraycopy(currentChunk, chunkPosition, destinationArray, off, bytesToCopy)
        chunkPosition += bytesToCopy
        bytesRead += bytesToCopy
        return bytesToCopy
    }

    /**
     *  Marks the stream as closed; further reads fail.
     */
    override fun close() {
        super.close()
        // Setting this flag makes every later read throw.
        closed = true
    }
}
