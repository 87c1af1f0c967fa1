/*
 * Opens an archive by having the ZipStreamProvider factory parse the data source. It then builds a
 * provider from the parsed archive information, the chunks cached during parsing, and the cache
 * size taken from the options. Parse errors are passed through unchanged, and only exceptions
 * thrown during this step are wrapped as encoding failures.
 */
package app.zip.io

import app.encryption.EncryptionException
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.exception.toTelnetroException

class ZipOpenCoroutine(
    private val dataSource: RandomAccessDataSource,
    private val options: ZipResourceProviderOptions
) {
    suspend fun openArchive(): TelnetroResult<ZipStreamProvider> {
        return try {
            when (val res = ZipStreamProvider.ZipProviderFactory.parseArchive(dataSource, options)) {
                is TelnetroResult.Success -> {
                    // The parse result is a pair, destructured here into archive information and
                    // the chunks that parsing already read, which are handed to the new provider.
                    val (archiveInfo, chunks) = res.data
                    TelnetroResult.Success(
                        ZipStreamProvider(
                            dataSource = dataSource,
                            zipArchiveInformation = archiveInfo,
                            chunkCacheSize = options.chunkCacheSize,
                            cachedChunks = chunks
                        )
                    )
                }
                is TelnetroResult.Error -> {
                    TelnetroResult.Error(res.exception)
                }
            }
        } catch (e: Exception) {
            TelnetroResult.Error(EncryptionException.EncodingFailureException(e).toTelnetroException())
        }
    }
}
