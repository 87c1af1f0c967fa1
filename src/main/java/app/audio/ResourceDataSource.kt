/*
 * Streams media bytes from a resource provider to the player as a data source. open reads the url
 * from the uri's audioResUrl query parameter, fetches metadata and works out how many bytes the
 * request covers. It then opens a stream that either starts at the requested position through a
 * byte range, or starts at zero and has the leading bytes read and thrown away. read hands out
 * bytes until that count is used up, and close releases the stream and ends the transfer. The uri,
 * inputStream, bytesRead, dataLength and opened fields carry state from open through read to
 * close, so the calls must come in that order.
 */
package app.audio

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import com.telnetro.core.io.RangeRequestNotSupportedException
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceTemporarilyUnavailableException
import com.telnetro.core.io.base.ByteRangeRequest
import com.telnetro.core.io.base.ResourceMetadata
import java.io.InputStream
import java.io.InterruptedIOException

/**
 * ResourceDataSource is a DataSource implementation that uses a `ResourceProvider` to load media from
 * book resources.
 */
@UnstableApi
class ResourceDataSource(
    private val zipResourceProvider: ResourceProvider,
) : BaseDataSource(/* isNetwork= */ false) {

    /**
     * Kept from the last open so getUri can report it; close clears it.
     */
    private var uri: Uri? = null
    /**
     * Set during open before any use, so reading it before a successful metadata fetch throws.
     */
    private lateinit var resourceMetadata: ResourceMetadata

    private var inputStream: InputStream? = null
    /**
     * Bytes handed out by read since the last open, not counting skipped bytes; compared with
     * dataLength to find the end of the range.
     */
    private var bytesRead: Long = 0
    /**
     * Bytes this open promises to deliver, or C.LENGTH_UNSET (-1) when unknown, in which case read
     * stops only at the end of the stream.
     */
    private var dataLength: Long = 0
    /**
     * Records that transferStarted was called, so close calls transferEnded only once and only
     * after a start.
     */
    private var opened: Boolean = false

    @Throws(DataSourceException::class)
    override fun open(dataSpec: DataSpec): Long {
        try {
            // Reset on each open, since one instance can be opened again after close.
            bytesRead = 0
            dataLength = 0
            uri = dataSpec.uri

            // Without an audioResUrl query parameter nothing is fetched, and 0 is returned before
            // transferInitializing is called.
            val url = dataSpec.uri.getQueryParameter("audioResUrl") ?: return 0

            transferInitializing(dataSpec)

            // Fetch metadata for the resource.
            resourceMetadata = try {
                zipResourceProvider.fetchMetadata(url = url)
            } catch (e: Exception) {
                throw DataSourceException("Error fetching metadata for uri $uri", e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
            }

            // A missing size becomes -1, which the checks below treat as unknown.
            val metadataSize = resourceMetadata.size ?: -1

            // The requested position is at the end of the resource, so there is nothing left to read.
            if (dataSpec.position == metadataSize) {
                opened = true
                transferStarted(dataSpec)
                // At the very end of the resource, returns the caller's requested length if one
                // was given, or else 0.
                return if (dataSpec.length != C.LENGTH_UNSET.toLong()) dataSpec.length else 0
            }

            // Check for invalid position
            if (metadataSize != -1L && dataSpec.position > metadataSize) {
                throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            }

            val acceptsRanges = resourceMetadata.acceptsRanges ?: false
            // Without range support the stream starts at byte 0, so the requested position must be
            // skipped by reading; with ranges the provider starts the stream there.
            val skipBeyondBytes = if (acceptsRanges) 0L else dataSpec.position

            // Set the resource length based on provided size metadata (if any)
            dataLength = when {
                // An explicit length always wins. For example, with size 5000, position 1000 and
                // no length: with ranges the result is 5000 - 1000 = 4000; without ranges
                // skipBeyondBytes is 1000, so the result is also 4000.
                dataSpec.length != -1L -> dataSpec.length
                metadataSize != -1L && acceptsRanges -> metadataSize - dataSpec.position
                metadataSize != -1L -> metadataSize - skipBeyondBytes
                else -> -1L
            }

            // Provider failures map to player error codes: temporary unavailability becomes a
            // connection failure, an unsupported range becomes a bad status, and anything else is
            // unspecified.
            inputStream = try {
                val requestOptions = buildRequestOptions(
                    acceptsRanges = acceptsRanges,
                    position = dataSpec.position,
                    length = dataSpec.length,
                )
                zipResourceProvider.fetch(url = url, options = requestOptions).asInputStream()
            } catch (e: ResourceTemporarilyUnavailableException) {
                throw DataSourceException("Error fetching input stream for uri $uri", e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
            } catch (e: RangeRequestNotSupportedException) {
                throw DataSourceException("Error fetching input stream for uri $uri", e, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS)
            } catch (e: Exception) {
                throw DataSourceException("Error fetching input stream for uri $uri", e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
            }

            // Skip bytes
            opened = true
            // transferStarted must come before skipping, because skipBytes reports the discarded
            // bytes through bytesTransferred.
            transferStarted(dataSpec)

            try {
                skipBytes(inputStream!!, skipBeyondBytes)
            } catch (e: DataSourceException) {
                // Skip errors that are already DataSourceExceptions keep their own code, such as
                // out-of-range when the stream ends early.
                throw e
            } catch (e: Exception) {
                throw DataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
            }

            return dataLength
        } catch (e: Exception) {
            // Any failure in open closes and drops a stream that was already opened before the
            // exception is rethrown.
            inputStream?.close()
            inputStream = null
            throw e
        }
    }

    @Throws(DataSourceException::class)
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // A zero-length request returns 0 without touching the stream.
        if (length == 0) {
            return 0
        }

        try {
            var bytesToRead: Int = length

            if (dataLength != C.LENGTH_UNSET.toLong()) {
                val bytesRemaining = dataLength - bytesRead
                if (bytesRemaining == 0L) {
                    // We reached the end of the resource range.
                    return C.RESULT_END_OF_INPUT
                }
                // Caps the read at the bytes left. For example, dataLength 4000, bytesRead 3900
                // and length 8192 read at most 100 bytes.
                bytesToRead = minOf(length.toLong(), bytesRemaining).toInt()
            }

            // Needs a prior successful open; a null stream throws here and is wrapped below.
            val read = inputStream!!.read(buffer, offset, bytesToRead)

            if (read == -1) {
                return C.RESULT_END_OF_INPUT
            }

            bytesRead += read
            bytesTransferred(read)
            return read
        } catch (e: Exception) {
            // Every failure, including a null stream, surfaces as an unspecified IO
            // DataSourceException.
            throw DataSourceException(
                e,
                PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
            )
        }
    }

    override fun getUri(): Uri? = uri

    /**
     * Closes the data source if open.
     *
     * @throws DataSourceException if an error occurs closing the resource.
     */
    @Throws(DataSourceException::class)
    override fun close() {
        try {
            inputStream?.close()
        } catch (e: Exception) {
            throw DataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        } finally {
            // The finally block resets state even when closing the stream throws, so the instance
            // can be opened again.
            inputStream = null
            uri = null

            if (opened) {
                opened = false
                transferEnded()
            }
        }
    }

    /**
     * Skips the given number of bytes on the given input stream.
     */
    private fun skipBytes(stream: InputStream, bytesToSkip: Long) {
        var remainingBytesToSkip = bytesToSkip
        if (remainingBytesToSkip == 0L) return

        val skipBuffer = ByteArray(SKIP_BUFFER_SIZE_BYTES)

        // Reads in chunks of at most 4096 bytes. For example, skipping 10000 bytes reads 4096,
        // 4096 and then 1808.
        while (remainingBytesToSkip > 0) {
            val skipBufferSize = minOf(remainingBytesToSkip, SKIP_BUFFER_SIZE_BYTES.toLong()).toInt()
            val read = stream.read(skipBuffer, 0, skipBufferSize)
            val currentThread = Thread.currentThread()
            // Checked after each chunk, so a long skip is abandoned once the loading thread is
            // interrupted.
            if (currentThread.isInterrupted) {
                throw DataSourceException(InterruptedIOException(), PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
            }
            if (read == -1) {
                // Reaching the end before the position means the position lies beyond the actual
                // data.
                throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            }
            remainingBytesToSkip -= read.toLong()
            // Discarded bytes are still reported as transferred.
            bytesTransferred(read)
        }
    }

    companion object {

        private const val SKIP_BUFFER_SIZE_BYTES = 4096

        internal fun buildRequestOptions(acceptsRanges: Boolean, position: Long, length: Long): ResourceRequestOptions =
            run {
                // A range is requested only when the provider accepts ranges and the request is
                // not the whole resource from 0. For example, position 100 and length 50 give
                // start 100 and end 150, while an unset length leaves end null for an open-ended
                // range.
                if (acceptsRanges && (position != 0L || length != C.LENGTH_UNSET.toLong())) {
                    val endPosition = if (length == C.LENGTH_UNSET.toLong()) null else position + length

                    ResourceRequestOptions(
                        range = ByteRangeRequest(
                            start = position,
                            end = endPosition,
                        ))
                } else {
                    // Don't add any range options if the resource does not support it and instead skip the
                    // bytes before the position.
                    ResourceRequestOptions()
                }
            }
    }
}
