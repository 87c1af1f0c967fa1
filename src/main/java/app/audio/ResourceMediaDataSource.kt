package app.audio

import android.media.MediaDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.base.ByteRangeRequest
import kotlin.math.min

/**
 * ResourceMediaDataSource provides a [MediaDataSource] from a [ResourceProvider] given a source url.
 * If the source url does not support range requests all data will be cached the first time readAt() is called.
 */
internal class ResourceMediaDataSource(private val resourceProvider: ResourceProvider, private val url: String) : MediaDataSource() {

    private var cachedBytes: ByteArray? = null
    /**
     * Metadata is fetched once, while constructing, so the constructor blocks on the provider.
     */
    private val metadata = resourceProvider.fetchMetadata(url)

    override fun readAt(position: Long, buffer: ByteArray?, offset: Int, size: Int): Int {
        if (buffer == null) {
            return -1
        }

        // Each call opens a new stream for this range and performs a single read, which may return
        // fewer than size bytes.
        return if (metadata.acceptsRanges == true) {
            // Fetch the data for just this position if ranges are supported
            val inputStream = resourceProvider.fetch(url, options = ResourceRequestOptions(range = ByteRangeRequest(start = position, end = position + size))).asInputStream()
            inputStream.use { it.read(buffer, offset, size) }
        } else {
            // Otherwise cache all bytes and use that for the following calls.
            val cachedBytes = this.cachedBytes ?: resourceProvider.fetch(url).asBytes().also { this.cachedBytes = it }
            if (position >= cachedBytes.size) {
                return -1
            }

            // Example: 1000 cached bytes, position 900, size 200 copies 100 bytes.
            val dataToCopy = min(size, cachedBytes.size - position.toInt())
            System.arraycopy(cachedBytes, position.toInt(), buffer, offset, dataToCopy)
            return dataToCopy
        }
    }

    override fun getSize(): Long {
        return metadata.size ?: -1
    }

    override fun close() {}
}
