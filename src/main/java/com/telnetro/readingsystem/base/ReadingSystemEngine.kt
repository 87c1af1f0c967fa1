package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.audio.TelnetroAudioPlayer
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch

/**
 * Most load and create operations come in two forms: a suspend function that returns a
 * TelnetroResult, and a callback form that reports through onSuccess or onError.
 */
interface ReadingSystemEngine {
    /**
     * Register a new `OnLicenseEventListener`.
     */
    @Deprecated(message = "Use TelnetroReaderFramework.addOnLicenseEventListener instead")
    fun addOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * Create a SyncMediaPlayer.
     */
    fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions = SyncMediaPlayerInitOptions()): TelnetroResult<SyncMediaPlayer>

    /**
     * Create a SyncMediaPlayer using a custom implementation of the Telnetro audio player interface.
     */
    suspend fun createSyncMediaPlayer(telnetroAudioPlayer: TelnetroAudioPlayer): TelnetroResult<out SyncMediaPlayer>

    /**
     * Create a `ZipResourceProvider`.
     *
     * @param dataSource A `RandomAccessDataSource` instance that provides access to the ZIP data.
     * @param zipResourceProviderOptions Options for creating the `ZipResourceProvider`.
     *
     * @return A `TelnetroResult` containing the created `ZipResourceProvider` instance on success, or an error on failure.
     */
    @Deprecated(message = "Use ZipResourceProvider.create(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions) instead.", replaceWith = ReplaceWith("ZipResourceProvider.create(dataSource = dataSource, zipResourceProviderOptions = zipResourceProviderOptions)", "com.telnetro.core.io.ZipResourceProvider"))
    suspend fun createZipResourceProvider(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions()): TelnetroResult<out ZipResourceProvider>

    /**
     * Create a `ZipResourceProvider`.
     *
     * @param dataSource A `RandomAccessDataSource` instance that provides access to the ZIP data.
     * @param zipResourceProviderOptions Options for creating the `ZipResourceProvider`.
     * @param onSuccess A callback invoked with the `ZipResourceProvider` instance on success.
     * @param onError A callback invoked with a `TelnetroException` on error.
     */
    @Deprecated(message = "Use ZipResourceProvider.create(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions) instead.", replaceWith = ReplaceWith("ZipResourceProvider.create(dataSource = dataSource, zipResourceProviderOptions = zipResourceProviderOptions)", "com.telnetro.core.io.ZipResourceProvider"))
    fun createZipResourceProvider(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(), onSuccess: (ZipResourceProvider) -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * Destroy a SyncMediaPlayer instance.
     */
    fun destroySyncMediaPlayer(player: SyncMediaPlayer)

    /**
     * Get access to the document search API.
     */
    fun getReaderDocumentSearch(): ReaderDocumentSearch

    /**
     * Get a List of loaded ReaderPublications.
     */
    fun getReaderPublications(): List<ReaderPublication>

    /**
     * Get access to the ReaderView.
     */
    fun getReaderView(): ReaderView

    /**
     * The list of SyncMediaPlayers that are currently in use.
     */
    fun getSyncMediaPlayers(): List<SyncMediaPlayer>

    /**
     * Load an EPUB publication.
     */
    suspend fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<out EpubReaderPublication>

    /**
     * Load an EPUB publication from an EpubResourceProviderLoadConfig. It gives the same result
     * type as the data source overload above.
     */
    suspend fun loadEpub(config: EpubResourceProviderLoadConfig): TelnetroResult<out EpubReaderPublication>
    /**
     * Callback form of loadEpub for a random access data source config. The publication goes to
     * onSuccess, and failures go to onError as a TelnetroException.
     */
    fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig, onSuccess: (EpubReaderPublication) -> Unit, onError: (TelnetroException) -> Unit)
    /**
     * Callback form of loadEpub for a resource provider config.
     */
    fun loadEpub(config: EpubResourceProviderLoadConfig, onSuccess: (EpubReaderPublication) -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * Load a PDF publication. Unlike EPUB, only a random access data source config is accepted.
     */
    suspend fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig): TelnetroResult<out PdfReaderPublication>
    /**
     * Callback form of loadPdf. Failures go to onError as a TelnetroException instead of a
     * TelnetroResult.
     */
    fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig, onSuccess: (PdfReaderPublication) -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * Unregister an existing `OnLicenseEventListener`.
     */
    @Deprecated(message = "Use TelnetroReaderFramework.removeOnLicenseEventListener instead")
    fun removeOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * Unload a ReaderPublication.
     */
    fun unloadPublication(readerPublication: ReaderPublication)
}
