/*
 * Builds a ZipStreamProvider from a serialized envelope, on the IO dispatcher. It decodes the
 * envelope from the held archive bytes and checks that the data source size matches the archive
 * size the envelope records. It then fetches the one chunk that the archive signature points at
 * and passes it to the provider factory. Any exception, including a failed check, comes back as an
 * EncodingFailureException error result instead of being thrown.
 */
package app.zip.io

import android.util.Log
import app.encryption.EncryptionException
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChunkFetchCoroutine(
    private val source: RandomAccessDataSource,
    private val archiveBytes: ByteArray,
    private val chunkCacheSize: Int
) {
    suspend fun fetch(): TelnetroResult<ZipStreamProvider> = withContext(Dispatchers.IO) {
        try {
            val serializer = EnvelopeSerializer(archiveBytes)
            val env = serializer.decodeEnvelope()
            val archiveInfo = env.zipArchiveInformation

            // This throw never reaches the caller: the catch below turns it into an
            // EncodingFailureException result like any other failure.
            if (source.size != env.zipArchiveSize) {
                throw EncryptionException.UnspecifiedEncryptionException()
            }

            // The signature selects which descriptor to read, and an index out of range throws
            // into the same error result.
            val descriptor = archiveInfo.dataChunkDescriptors[archiveInfo.signature.dataChunkIndex]
            val chunkData = source.fetchChunk(descriptor.start, descriptor.end)

            // The descriptor end is exclusive, so start 100 and end 150 expects 50 bytes. A short
            // or long read is only logged, and the provider is still built from whatever bytes
            // arrived.
            if (chunkData.size.toLong() != (descriptor.end - descriptor.start)) {
                val message = "Expected RandomAccessDataSource.fetchChunk(${descriptor.start}, ${descriptor.end}) to return ${descriptor.end - descriptor.start} bytes of data. " +
                        "Actually got ${chunkData.size} bytes."
                // Logs only when the configured level's ordinal is at or below the ordinal of
                // ERROR.
                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                    Log.e("TelnetroReaderFramework", message)
                }
            }


            TelnetroResult.Success(
                ZipStreamProvider.ZipProviderFactory.createFromSerialized(
                    serializedZipArchiveInformation = chunkData,
                    zipArchiveInformation = archiveInfo,
                    dataSource = source,
                    chunkCacheSize = chunkCacheSize
                )
            )
        } catch (e: Exception) {
            TelnetroResult.Error(EncryptionException.EncodingFailureException(e).toTelnetroException())
        }
    }
}
