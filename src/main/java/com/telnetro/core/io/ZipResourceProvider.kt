/*
 * Defines a ResourceProvider backed by a zip archive, along with companion factories that build
 * one from a RandomAccessDataSource. Two deprecated factories rebuild a provider from serialized
 * archive information through ChunkFetchCoroutine: one reports through callbacks, and the other
 * suspends. The current factory opens the archive through ZipOpenCoroutine using
 * ZipResourceProviderOptions. Both suspending factories move the work onto Dispatchers.IO and hand
 * back a TelnetroResult.
 */
package com.telnetro.core.io

import app.navigation.ResultLauncher
import app.zip.io.ChunkFetchCoroutine
import app.zip.io.ZipOpenCoroutine
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface ZipResourceProvider : ResourceProvider {
    companion object {

        @Deprecated("Use ZipResourceProvider.create(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions) instead.",
            ReplaceWith("ZipResourceProvider.create(dataSource = dataSource, zipResourceProviderOptions = zipResourceProviderOptions)"))
        fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray,
            chunkCacheSize: Int = 16_000_000,
            onSuccess: (ZipResourceProvider) -> Unit,
            onError: (TelnetroException) -> Unit
        ) {
            // This overload returns Unit, so the provider reaches the caller only through
            // onSuccess or onError. It gives the launcher a new scope on Dispatchers.Main that the
            // caller never holds.
            ResultLauncher.runBlockWithResult(
                CoroutineScope(Dispatchers.Main),
                { ChunkFetchCoroutine(dataSource, serializedZipArchiveInformation, chunkCacheSize).fetch() },
                onSuccess,
                onError
            )
        }

        @Deprecated("Use ZipResourceProvider.create(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions) instead.",
            ReplaceWith("ZipResourceProvider.create(dataSource = dataSource, zipResourceProviderOptions = zipResourceProviderOptions)"))
        suspend fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray,
            chunkCacheSize: Int = 16_000_000,
        ): TelnetroResult<ZipResourceProvider> {
            // The load runs on Dispatchers.IO, and the caller suspends until it returns a
            // TelnetroResult.
            return withContext(Dispatchers.IO) {
                ChunkFetchCoroutine(dataSource, serializedZipArchiveInformation, chunkCacheSize).fetch()
            }
        }

        /**
         * With the default ZipResourceProviderOptions(), a caller can open an archive by passing
         * only the data source.
         */
        suspend fun create(
            dataSource: RandomAccessDataSource,
            zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
        ): TelnetroResult<ZipResourceProvider> {
            return withContext(Dispatchers.IO) {
                ZipOpenCoroutine(dataSource, zipResourceProviderOptions).openArchive()
            }
        }
    }

    val chunkCacheSize: Int
    override val resourceManifest: List<ResourceMetadata>

    /**
     * Serialized zip archive information.
     */
    val serializedZipArchiveInformation: ByteArray
    /**
     * The parsed counterpart of serializedZipArchiveInformation, exposed directly.
     */
    val zipArchiveInformation: ZipArchiveInformation
}
