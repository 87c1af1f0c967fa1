/*
 * Serves files from a zip archive read through a random-access data source, using URLs whose
 * scheme is com.telnetro.zipstream and whose authority is the archive signature's SHA-1 hash. The
 * factory's parseArchive finds the end-of-central-directory record in the file's tail and may
 * follow a zip64 locator. It then reads the central directory through a ZipChunkCache and turns it
 * into chunk byte ranges, a signature and entries. createFromSerialized instead checks a
 * serialized form's hash before building a provider. The constructor indexes every entry by exact
 * and lowercased path, fetch and fetchMetadata resolve URLs against those indexes, and all
 * responses share one byte-bounded LRU chunk cache.
 */
package app.zip.io

import android.net.Uri
import android.util.Log
import android.util.LruCache
import app.encryption.EncryptionException.EncodingErrorException
import app.encryption.EncryptionException.GenericEncryptionException
import app.encryption.EncryptionException.InvalidUrlException
import app.encryption.EncryptionException.InvalidZipArchiveException
import app.encryption.EncryptionException.ResourceNotFoundException
import app.manifest.UrlUtils
import app.navigation.find
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.base.ByteRange
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipEntry
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.toTelnetroException
import vellazo.HexFormatter
import vellazo.sha1
import app.archive.ZipArchiveInformationEnvelope
import app.zip.io.EnvelopeSerializer
import java.util.Locale
import kotlin.math.max

/**
 * cachedChunks seeds the chunk cache at construction; parseArchive's second result is a map of
 * this shape, while createFromSerialized passes an empty map.
 */
class ZipStreamProvider(
    private val dataSource: RandomAccessDataSource,
    override val zipArchiveInformation: ZipArchiveInformation,
    override val chunkCacheSize: Int,
    cachedChunks: Map<String, ByteArray>,
) : ZipResourceProvider {
    /**
     * The archive signature's SHA-1 hash is the URL authority, so archives with different hashes
     * get different bases; acceptsUrl compares exactly this scheme and authority.
     */
    override val baseUrl: String = "com.telnetro.zipstream://${zipArchiveInformation.signature.sha1Hash}/"
    private val baseUri: Uri = Uri.parse(baseUrl)
    /**
     * Seeding goes through put, so if the seeded chunks exceed chunkCacheSize bytes, the least
     * recently inserted ones are evicted straight away.
     */
    private val chunkCache: ChunkCache = ChunkCache(chunkCacheSize).apply {
        cachedChunks.forEach {
            put(it.key, it.value)
        }
    }

    /**
     * The four maps are filled only in init and keyed by normalized encoded path; the Lower
     * variants use keys lowercased with Locale.ROOT.
     */
    private val metadataByPath = mutableMapOf<String, ResourceMetadata>()
    private val metadataByLowerPath = mutableMapOf<String, ResourceMetadata>()
    private val entryByPath = mutableMapOf<String, ZipEntry>()
    private val entryByLowerPath = mutableMapOf<String, ZipEntry>()

    /**
     * Holds one metadata item per zip entry in archive order, including entries whose path keys
     * the maps overwrite.
     */
    override val resourceManifest = mutableListOf<ResourceMetadata>()

    class ChunkCache(cSize: Int) : LruCache<String, ByteArray>(cSize) {
        // Measuring each entry by its byte length makes the LruCache limit a total byte budget
        // rather than a chunk count; for example, a budget of 1,000,000 holds four 250,000-byte
        // chunks.
        public override fun sizeOf(key: String, value: ByteArray): Int {
            return value.size
        }
    }

    object ZipProviderFactory {

        /**
         * Hashes the bytes at signature.rangeWithinDataChunk of the serialized data, hex-encodes
         * the digest and compares it with signature.sha1Hash. A mismatch throws
         * GenericEncryptionException; otherwise the method returns a provider with an empty chunk
         * cache.
         */
        fun createFromSerialized(
            serializedZipArchiveInformation: ByteArray,
            zipArchiveInformation: ZipArchiveInformation,
            dataSource: RandomAccessDataSource,
            chunkCacheSize: Int,
        ): ZipStreamProvider {

            val zipArchiveManifestSha1Hash =
                sha1(
                    serializedZipArchiveInformation.copyOfRange(
                        zipArchiveInformation.signature.rangeWithinDataChunk.start.toInt(),
                        zipArchiveInformation.signature.rangeWithinDataChunk.end.toInt(),
                    )
                )
                    .joinToString("", transform = HexFormatter)

            if (zipArchiveManifestSha1Hash != zipArchiveInformation.signature.sha1Hash) {
                throw GenericEncryptionException()
            }

            return ZipStreamProvider(
                dataSource = dataSource,
                zipArchiveInformation = zipArchiveInformation,
                chunkCacheSize = chunkCacheSize,
                cachedChunks = emptyMap(),
            )
        }

        /**
         * Each stage yields a TelnetroResult and passes an Error through unchanged, so the first
         * failure skips the remaining stages, and a final error is wrapped in
         * InvalidZipArchiveException. The opt-in covers the UByte comparisons on the chunks read
         * through the cache.
         */
        @OptIn(ExperimentalUnsignedTypes::class)
        fun parseArchive(source: RandomAccessDataSource, options: ZipResourceProviderOptions): TelnetroResult<Pair<ZipArchiveInformation, Map<String, ByteArray>>> {
            // All reads go through this cache, whose toChunkMap() result is returned alongside the
            // archive information.
            val cache = ZipChunkCache(source, options)

            // Only the last 65578 bytes are read, or the whole source when it is smaller; for a
            // 1,000-byte source, max(0, 1000 - 65578) gives a read from 0 to 1000.
            val centralDirectorySearchChunkSize = 65578
            val sourceSize = source.size
            val endRecordResult: TelnetroResult<Zip32EndRecord> = when (
                val tailResult = cache.readRange(
                    max(0L, sourceSize - centralDirectorySearchChunkSize).toULong(),
                    sourceSize.toULong(),
                )
            ) {
                is TelnetroResult.Success -> {
                    val chunk = tailResult.data

                    // Stays -1 when the tail holds no signature, which selects the error branch.
                    // The scan starts 22 bytes before the end, the record's minimum length, so the
                    // four-byte match stays inside the chunk; a chunk shorter than 22 bytes yields
                    // no match.
                    var dcmSignatureStart = -1

                    // Search backwards for the end of central directory signature (PK\u0005\u0006).
                    for (i in chunk.size - 22 downTo 0) {
                        if (chunk[i] == 0x50.toUByte() && chunk[i + 1] == 0x4b.toUByte() && chunk[i + 2] == 0x05.toUByte() && chunk[i + 3] == 0x06.toUByte()) {
                            dcmSignatureStart = i
                            break
                        }
                    }
                    if (dcmSignatureStart == -1) {
                        TelnetroResult.Error(
                            ZipResourceException(ZipErrorCode.END_OF_CENTRAL_DIRECTORY_SIGNATURE_NOT_FOUND, null),
                        )
                    } else {
                        // A zip64 end of central directory locator (PK\u0006\u0007) may directly precede the record.
                        var zip64EocdRecordLocator: ZipHeaderReader? = null
                        // The locator is 20 bytes long, so it is looked for only when more than 20
                        // bytes precede the record; its slice runs to the chunk end.
                        if (dcmSignatureStart > 20) {
                            val potentialLocatorStart = dcmSignatureStart - 20
                            val locatorData = chunk.sliceArray(potentialLocatorStart until chunk.size)

                            if (locatorData[0] == 0x50.toUByte() && locatorData[1] == 0x4b.toUByte() && locatorData[2] == 0x06.toUByte() && locatorData[3] == 0x07.toUByte()) {
                                zip64EocdRecordLocator = ZipHeaderReader(chunk.sliceArray(potentialLocatorStart until chunk.size).asByteArray())
                            }
                        }

                        // The record slice also runs to the chunk end, so any bytes after the
                        // fixed record are included.
                        val endCentralDirectoryMetadata = Zip32EndRecord(chunk.sliceArray(dcmSignatureStart until chunk.size), zip64EocdRecordLocator)

                        TelnetroResult.Success(
                            endCentralDirectoryMetadata,
                        )
                    }
                }
                is TelnetroResult.Error -> tailResult
            }

            val endOfCentralDirectoryResult: TelnetroResult<EndOfCentralDirectory> = when (endRecordResult) {
                is TelnetroResult.Success -> runCatching {
                    val endRecord = endRecordResult.data
                    var endOfCentralDirectory: EndOfCentralDirectory = endRecord
                    val locator = endRecord.zip64EocdRecordLocator
                    if (locator != null) {
                        // Offset 16 of the zip64 locator holds the total disk count; more than one
                        // disk means a split archive, which is rejected.
                        if (locator.reader.readUInt32(16) > 1u) {
                            throw ZipResourceException(ZipErrorCode.MULTI_VOLUME_ZIP_UNSUPPORTED, null)
                        }
                        // When readSizedBlock succeeds, the zip64 record replaces the zip32 one as
                        // the source of the central directory offset and size.
                        when (val zip64Result = locator.readSizedBlock(cache)) {
                            is TelnetroResult.Success -> endOfCentralDirectory = zip64Result.data
                            is TelnetroResult.Error -> {
                                // Fall back to the zip32 record when the zip64 record cannot be read.
                                val message = zip64Result.exception.message ?: zip64Result.exception.toString()
                                // Logging happens only when the configured level's ordinal is at
                                // or below that of ERROR.
                                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                                    Log.e("TelnetroReaderFramework", message)
                                }
                            }
                        }
                    } else if (endRecord.reader.readUInt16(4) > 1u) {
                        throw ZipResourceException(ZipErrorCode.MULTI_VOLUME_ZIP_UNSUPPORTED, null)
                    }
                    TelnetroResult.Success(endOfCentralDirectory)
                }.getOrElse {
                    TelnetroResult.Error(it.toTelnetroException())
                }
                is TelnetroResult.Error -> endRecordResult
            }

            val centralDirectoryResult: TelnetroResult<ZipChunkPlanner> = when (endOfCentralDirectoryResult) {
                is TelnetroResult.Success -> {
                    val endOfCentralDirectory = endOfCentralDirectoryResult.data
                    val centralDirectoryOffset = endOfCentralDirectory.centralDirectoryOffset
                    // The central directory spans offset to offset plus size; for offset 1000 and
                    // size 200, the read covers 1000 to 1200.
                    when (
                        val centralDirectoryData = cache.readRange(
                            centralDirectoryOffset,
                            endOfCentralDirectory.centralDirectorySize + centralDirectoryOffset,
                        )
                    ) {
                        is TelnetroResult.Error -> centralDirectoryData
                        is TelnetroResult.Success -> TelnetroResult.Success(
                            ZipChunkPlanner(options, centralDirectoryData.data, endOfCentralDirectory, cache),
                        )
                    }
                }
                is TelnetroResult.Error -> endOfCentralDirectoryResult
            }

            return when (centralDirectoryResult) {
                is TelnetroResult.Success -> {
                    val centralDirectory = centralDirectoryResult.data
                    val dataChunkDescriptors = centralDirectory.chunkConfigurations.map {
                        // The end is offset plus size. For example, offset 100 and size 50 give
                        // 100 to 150.
                        ByteRange(it.offset.toLong(), it.offset.toLong() + it.size)
                    }
                    val signature = centralDirectory.createArchiveSignature()
                    // Sizes are widened to Long here, while offsetInChunk and localHeaderOffset
                    // are narrowed to Int.
                    val zipEntries = centralDirectory.centralDirectoryEntries.map {
                        ZipEntry(
                            it.compressedSize.toLong(),
                            it.compressionMethod,
                            it.offsetInChunk.toInt(),
                            it.chunkCount,
                            it.fileName,
                            it.chunkIndex,
                            it.localHeaderOffset.toInt(),
                            it.uncompressedSize.toLong(),
                        )
                    }
                    // The chunk map returned with the information has the shape of the
                    // constructor's cachedChunks, so a new provider can start with the bytes
                    // already read.
                    TelnetroResult.Success(
                        ZipArchiveInformation(dataChunkDescriptors, signature, zipEntries) to cache.toChunkMap(),
                    )
                }
                is TelnetroResult.Error -> TelnetroResult.Error(
                    InvalidZipArchiveException(centralDirectoryResult.exception).toTelnetroException(),
                )
            }
        }
    }

    /**
     * For each entry, the path is set on the base URI and normalized, and its encoded path becomes
     * the key for all four maps; a null encoded path maps to the empty string. When keys coincide,
     * the later entry overwrites the earlier one.
     */
    init {
        zipArchiveInformation.zipEntries.forEach {
            val entryUri = UrlUtils.normalizePath(baseUri.buildUpon().encodedPath(it.path).build())
            val encodedPath = entryUri.encodedPath ?: ""

            // Only entries with method 0 advertise range support, matching fetch, which rejects a
            // range for any other method.
            val isCompressed = it.compressionMethod == 0
            val metadata = ResourceMetadata(
                acceptsRanges = isCompressed,
                pathRelativeToBaseUrl = encodedPath,
                size = it.uncompressedSize,
                url = entryUri.toString(),
            )

            metadataByPath[encodedPath] = metadata
            // Lowercase keys allow lookups of paths that differ only in case.
            metadataByLowerPath[encodedPath.lowercase(Locale.ROOT)] = metadata
            entryByPath[encodedPath] = it
            entryByLowerPath[encodedPath.lowercase(Locale.ROOT)] = it
            resourceManifest.add(metadata)
        }
    }

    /**
     * Any exception from resolveUrl is caught and reported as not accepted rather than thrown.
     */
    override fun acceptsUrl(url: String): Boolean {
        try {
            val entryUri: Uri = UrlUtils.resolveUrl(url, baseUri)
            return entryUri.scheme == "com.telnetro.zipstream" && entryUri.encodedAuthority == zipArchiveInformation.signature.sha1Hash
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * A request must resolve inside the base URL and name a known entry before any range is
     * checked.
     */
    override fun fetch(url: String, options: ResourceRequestOptions): ResourceResponse {
        val uri = UrlUtils.resolveUrl(url, baseUri)

        if (!UrlUtils.isWithinBase(uri, baseUri)) {
            throw InvalidUrlException()
        }

        val encodedPath = UrlUtils.normalizePath(uri).encodedPath ?: ""

        // The exact-path map is tried first, and the lowercase-keyed map only when that yields
        // null.
        val zipEntry = entryByPath.find(encodedPath) ?: entryByLowerPath.find(encodedPath)

        if (zipEntry == null) {
            throw ResourceNotFoundException()
        }

        // Range checks run only for entries with compression method 0.
        options.range?.let { range ->
            if (zipEntry.compressionMethod != 0) {
                throw IllegalArgumentException("range requests are not supported for compressed resources")
            }

            // A missing end becomes Long.MIN_VALUE, so this check passes; an end of 120 on a
            // 100-byte entry throws.
            if (zipEntry.uncompressedSize < (range.end ?: Long.MIN_VALUE)) {
                throw IllegalArgumentException("range end is out of the bound of the file")
            }
            // A missing end becomes Long.MAX_VALUE, so only an explicit end can fail here; start
            // 10 with end 10 throws because the range would be empty.
            if ((range.end ?: Long.MAX_VALUE) <= range.start) {
                throw IllegalArgumentException("end of range must be greater than start of range: ${range.end} is not greater than ${range.start}")
            }
            if (range.start < 0) {
                throw IllegalArgumentException("start of range must not be lower than 0")
            }
            // For a 100-byte entry, starts 0 through 99 pass and 100 throws.
            if (range.start >= zipEntry.uncompressedSize) {
                throw IllegalArgumentException("range start is out of the bound of the file")
            }
        }

        // An entry's chunks are consecutive descriptors; startChunkIndex 3 with numChunks 2
        // selects descriptors 3 and 4.
        val dataChunkDescriptors = zipArchiveInformation.dataChunkDescriptors.subList(zipEntry.startChunkIndex, zipEntry.startChunkIndex + zipEntry.numChunks)

        // Every response receives the same chunkCache instance held by this provider.
        return ZipResourceResponse(
            zipEntry = zipEntry,
            options = options,
            dataSource = dataSource,
            chunks = dataChunkDescriptors,
            metadata = fetchMetadata(encodedPath, options),
            cache = this.chunkCache,
        )
    }

    /**
     * Uses the same base check and normalization as fetch, with metadata maps keyed like the entry
     * maps; unknown paths throw ResourceNotFoundException.
     */
    override fun fetchMetadata(url: String, options: ResourceRequestOptions): ResourceMetadata {
        val uri = UrlUtils.resolveUrl(url, baseUri)

        if (!UrlUtils.isWithinBase(uri, baseUri)) {
            throw InvalidUrlException()
        }

        val encodedPath = UrlUtils.normalizePath(uri).encodedPath ?: ""

        return metadataByPath.find(encodedPath) ?: metadataByLowerPath.find(encodedPath) ?: throw ResourceNotFoundException()
    }

    /**
     * Rebuilt on each read from the data source size and the archive information; any serializer
     * exception becomes EncodingErrorException.
     */
    override val serializedZipArchiveInformation: ByteArray
        get() {
            val envelope = ZipArchiveInformationEnvelope(dataSource.size, zipArchiveInformation)
            return try {
                EnvelopeSerializer(envelope).bytes
            } catch (e: Exception) {
                throw EncodingErrorException()
            }
        }
}
