/*
 * Implements the reading system engine: it loads EPUB and PDF publications, creates and destroys
 * sync media players, and passes license events on to registered listeners. Each load registers
 * its data source or resource provider in the shared PublicationRegistry under an id from
 * storage.nextId. It then asks a bridge channel to parse the publication, wraps the response in a
 * publication object, stores it, and schedules an OpenSessionContinuation in this main-thread
 * scope. A failed load removes its registration, and unloadPublication removes it later. The
 * callback overloads run the suspend versions through ResultLauncher, and init wires the channels,
 * reader view and document search.
 */
package app.reader

import android.util.Log
import app.channel.DataSourceProvider
import app.channel.PublicationInteractor
import app.channel.PublicationReaderFactory
import app.channel.ReaderComponents
import app.channel.ReaderFactory
import app.channel.ReaderPublicationBridge
import app.channel.ReadingSystemEngineBridge
import app.channel.send
import app.encryption.EncryptedResourceProvider
import app.license.LicenseManager
import app.navigation.ResultLauncher
import app.publication.PublicationData
import app.zip.io.ZipStreamProvider
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.readingsystem.audio.TelnetroAudioPlayer
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import reader.EpubReaderPublicationBase
import vellazo.IdpfFontEncryptionMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import reader.search.DocumentSearchImpl
import java.util.Calendar
import kotlin.coroutines.CoroutineContext

/**
 * The registry holds the loaded publications, registered data sources, resource providers and sync
 * media players. The channel bundle supplies the bridges assigned in init, and the license manager
 * receives licenseListener during construction.
 */
public class ReadingSystemEngineImpl internal constructor(
    internal val storage: PublicationRegistry,
    private val readingSystemChannels: ReaderComponents,
    val licenseManager: LicenseManager
) : ReadingSystemEngine, DataSourceProvider, PublicationInteractor,
    PublicationReaderFactory, ReaderFactory, CoroutineScope {

    /**
     * Holds the main dispatcher plus a Job and is assigned in init; the session-opening launches
     * after each successful load run in this scope.
     */
    override val coroutineContext: CoroutineContext
    /**
     * Listeners of the deprecated per-engine API. addOnLicenseEventListener skips duplicates, so
     * dispatchLicenseEvent calls each listener once per event.
     */
    private val licenseEventListeners =
        java.util.ArrayList<OnLicenseEventListener>()
    /**
     * Built around this engine and registered with licenseManager in init; it is created before
     * init runs because property initializers come first.
     */
    val licenseListener =
        LicenseEventForwarder(this)

    /**
     * Set to the timeline channel in init and handed to every publication this engine creates.
     */
    private val publicationChannel: ReaderPublicationBridge
    /**
     * Set to the annotations channel in init; it carries the load requests and the create, destroy
     * and unload notifications.
     */
    private val playerChannel: ReadingSystemEngineBridge

    private val readerView: ReaderView

    private val readerDocumentSearch: ReaderDocumentSearch

    override fun getReaderView() = readerView

    override fun getReaderDocumentSearch() = readerDocumentSearch

    @Deprecated("Use TelnetroReaderFramework.addOnLicenseEventListener instead")
    override fun addOnLicenseEventListener(listener: OnLicenseEventListener) {
        // A listener that is already registered is ignored, so it is not notified twice for one
        // event.
        if (licenseEventListeners.contains(listener)) {
            return
        }
        licenseEventListeners.add(listener)
    }

    override fun createSyncMediaPlayer(
        timeline: SyncMediaTimeline,
        options: SyncMediaPlayerInitOptions
    ): TelnetroResult<SyncMediaPlayer> {

        // The timeline must be a SyncMediaTimelineBridge because its channelId is sent with the
        // create message; any other implementation is rejected before anything is sent or stored.
        if (timeline !is SyncMediaTimelineBridge) {
            throw java.lang.IllegalArgumentException("Timeline instance was not created by this ReadingSystem")
        }

        val syncMediaPlayerImpl =
            SyncMediaPlayerImpl(timeline, options, readingSystemChannels.searchController)

        // The notification is sent before the player is stored, so if sending throws, the registry
        // never holds a player that was not announced.
        this.playerChannel.bridgeInput.send(
            ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer(
                syncMediaPlayerImpl.initOptions,
                syncMediaPlayerImpl.playerId,
                syncMediaPlayerImpl.timeline.channelId
            ), NativeBridgeChannelId.READING_SYSTEM_ENGINE
        )
        // Keyed by playerId, so createReader and getSyncMediaPlayers find the player until
        // destroySyncMediaPlayer removes it.
        this.storage.syncMediaPlayers[syncMediaPlayerImpl.playerId] = syncMediaPlayerImpl

        return TelnetroResult.Success(syncMediaPlayerImpl)
    }

    @Deprecated(
        "Use ZipResourceProvider.create(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions) instead.",
        ReplaceWith(
            "ZipResourceProvider.create(dataSource = dataSource, zipResourceProviderOptions = zipResourceProviderOptions)",
            "com.telnetro.core.io.ZipResourceProvider"
        )
    )
    /**
     * Registers the data source only while the archive information is fetched, then wraps that
     * information in a ZipStreamProvider that reads the source itself.
     */
    override suspend fun createZipResourceProvider(
        dataSource: RandomAccessDataSource,
        zipResourceProviderOptions: ZipResourceProviderOptions
    ): TelnetroResult<out ZipResourceProvider> {
        // Starts at -1, so if taking the id fails, the removal after the try targets an id that
        // was never registered.
        var tempId = ResourceIdentifier.DataSourceId(-1);
        return try {
            // One counter serves both data sources and resource providers. For example, nextId 7
            // gives DataSourceId(7) and leaves 8 for the next registration of either kind.
            tempId = ResourceIdentifier.DataSourceId(storage.nextId.toInt())
            storage.nextId++

            storage.dataSources[tempId] = dataSource

            // Only the id and the size are passed, not the source itself, which is why the source
            // is registered under tempId for the length of this call.
            val archiveInformation =
                readingSystemChannels.viewportController.fetchZipArchiveInformation(
                    tempId.value,
                    dataSource.size,
                    zipResourceProviderOptions
                )

            TelnetroResult.Success(archiveInformation)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }.let {
            // The data source is only registered while the archive information is read
            storage.dataSources.remove(tempId)

            // On success the archive information becomes the stream provider's index, with an
            // empty map as the last argument; an error is passed through unchanged.
            when (it) {
                is TelnetroResult.Success -> {
                    TelnetroResult.Success(
                        ZipStreamProvider(
                            dataSource,
                            it.data,
                            zipResourceProviderOptions.chunkCacheSize,
                            mapOf()
                        )
                    )
                }
                is TelnetroResult.Error -> {
                    TelnetroResult.Error(it.exception)
                }
            }
        }
    }

    /**
     * The player is flagged as destroyed before it is removed from the registry and the native
     * side is told, so the object reads as destroyed even if the send fails.
     */
    override fun destroySyncMediaPlayer(player: SyncMediaPlayer) {
        if (player !is SyncMediaPlayerImpl) {
            throw java.lang.IllegalArgumentException("Player was not created by this ReadingSystem")
        }

        player.destroyed = true

        storage.syncMediaPlayers.remove(player.playerId)

        playerChannel.bridgeInput.send(
            ReadingSystemEngineOutgoingNotification.DestroySyncMediaPlayer(
                player.playerId
            ), NativeBridgeChannelId.READING_SYSTEM_ENGINE
        )
    }

    /**
     * When the native resource provider flag is off, the data source goes to the bridge directly.
     * Otherwise it is wrapped in a ZipResourceProvider and loaded through the provider path.
     */
    override suspend fun loadEpub(readerPublicationOptions: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<EpubReaderPublication> {


        if (!TelnetroReaderFramework.useNativeResourceProvider) {
            return loadEpubFromDataSource(readerPublicationOptions)
        }

        // The timer starts here so that opening the zip archive counts toward the load time;
        // recordLoadStart = false below keeps loadEpubFromProvider from restarting it.
        TimestampHolder.timestamp = Calendar.getInstance().timeInMillis

        val config = readerPublicationOptions

        val resourceProvider = ZipResourceProvider.create(
            dataSource = config.publicationDataSource,
            zipResourceProviderOptions = config.zipResourceProviderOptions
        )

        when (resourceProvider) {
            is TelnetroResult.Success -> {

                // Passes the archive's SHA-1 hash as the hash signature and keeps the caller's
                // session, publication and encryption options.
                return loadEpubFromProvider(
                    config = EpubResourceProviderLoadConfig(
                        resourceProvider = resourceProvider.data,
                        readingSessionOptions = config.readingSessionOptions,
                        readerPublicationOptions = config.readerPublicationOptions,
                        hashSignature = resourceProvider.data.zipArchiveInformation.signature.sha1Hash,
                        encryptionMethods = config.encryptionMethods
                    ),
                    recordLoadStart = false
                )

            }
            is TelnetroResult.Error -> {
                // A failure to open the archive is returned before anything is registered, so
                // there is nothing to clean up.
                return TelnetroResult.Error(resourceProvider.exception)
            }
        }


    }

    /**
     * Follows the same steps as the EPUB data-source path (register, load, store, open the
     * session), but the bridge parses a PDF and a PdfReaderPublicationImpl is built.
     */
    override suspend fun loadPdf(readerPublicationOptions: PdfRandomAccessDataSourceLoadConfig): TelnetroResult<PdfReaderPublication> {
        var tempId = ResourceIdentifier.DataSourceId(-1);
        return try {
            val config = readerPublicationOptions

            tempId = ResourceIdentifier.DataSourceId(storage.nextId.toInt())
            storage.nextId++

            storage.dataSources[tempId] = config.publicationDataSource

            TimestampHolder.timestamp = Calendar.getInstance().timeInMillis

            // Suspends until the bridge answers. On success the data source stays registered under
            // tempId until unloadPublication, not only for this call.
            val data = playerChannel.loadPdf(tempId, readerPublicationOptions)

            val publication = app.reader.PdfReaderPublicationImpl(
                response = data,
                options = config.readerPublicationOptions,
                publicationChannel = publicationChannel,
                ttsChannel = readingSystemChannels.pageNavigator,
                syncMediaChannel = readingSystemChannels.searchController,
                engine = this,
                contentPositionTimelineChannel = readingSystemChannels.annotationController
            )

            // Stores the publication together with its reading session options; unloadPublication
            // removes both by publication id.
            storage.addPublication(
                publication,
                readerPublicationOptions.readingSessionOptions
            )

            // Logs only when a start time was recorded. For example, a start of 1000 and an end of
            // 1250 logs "publication loaded in 250ms".
            if (TelnetroReaderFramework.diagnosticsEnabled) {
                if (TimestampHolder.timestamp != 0L) {
                    val startTime = TimestampHolder.timestamp
                    val endTime = Calendar.getInstance().timeInMillis

                    Log.d(
                        "TelnetroDiagnostics", "publication loaded in ${endTime - startTime}ms"
                    )
                }
            }

            // Cleared so that a later load which does not start the timer cannot report time
            // measured from this one.
            TimestampHolder.timestamp = 0L


            TelnetroResult.Success(publication)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }.let {
            when (it) {
                is TelnetroResult.Success -> {
                    // The session opens asynchronously on the main dispatcher, keyed by the source
                    // publication's hash signature; the result returns without waiting for it.
                    launch(start = CoroutineStart.DEFAULT) {
                        OpenSessionContinuation(
                            controller = this@ReadingSystemEngineImpl,
                            options = readerPublicationOptions.readingSessionOptions,
                            publicationId = (it.data as PdfReaderPublicationImpl).sourcePublication.hashSignature
                        ).openSession()
                    }

                    TelnetroResult.Success(it.data)
                }
                is TelnetroResult.Error -> {
                    // On failure the data source is unregistered. Its id is not reused, because
                    // nextId has already moved on.
                    storage.dataSources.remove(tempId)

                    TelnetroResult.Error(it.exception)
                }
            }
        }
    }

    @Deprecated("Use TelnetroReaderFramework.removeOnLicenseEventListener instead")
    override fun removeOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseEventListeners.remove(listener)
    }

    /**
     * Accepts only EPUB-based publications whose engine is this instance. An unknown or already
     * unloaded publication is silently ignored, and one still shown in the reader view throws
     * IllegalStateException before anything is removed.
     */
    override fun unloadPublication(readerPublication: ReaderPublication) {
        if (readerPublication is EpubReaderPublicationBase && readerPublication.engine == this) {
            if (!this.storage.publications.containsValue(readerPublication)) {
                return
            }

            for (engineDocument in readerView.readerDocuments) {
                if (engineDocument.readerPublication == readerPublication) {
                    throw java.lang.IllegalStateException("That reader publication is currently being rendered inside this engine readerView")
                }
            }

            // Releases whichever kind of resource the publication was loaded from, matching the id
            // type chosen when it was loaded.
            when (val resourceAccessId = readerPublication.resourceAccessId) {
                is ResourceIdentifier.DataSourceId -> {

                    this.storage.dataSources.remove(resourceAccessId)
                }
                is ResourceIdentifier.ResourceProviderId -> {

                    this.storage.resourceProviders.remove(resourceAccessId)
                }
            }

            this.storage.sessionOptions.remove(readerPublication.publicationId)
            this.storage.publications.remove(readerPublication.publicationId)

            // The unload notification goes out last, after every local reference has been dropped.
            this.playerChannel.bridgeInput.send(
                ReadingSystemEngineOutgoingNotification.UnloadPublication(
                    readerPublication.publicationId
                ), NativeBridgeChannelId.READING_SYSTEM_ENGINE
            )
        } else {
            throw java.lang.IllegalArgumentException("Reader publication was not created by this instance of ReadingSystemEngine!")
        }
    }

    /**
     * Turns the raw int back into the typed key. Returns null for an id that was never registered
     * or was already removed, such as a zip source after createZipResourceProvider returns.
     */
    override fun getDataSource(dataSourceId: Int): RandomAccessDataSource? {
        return this.storage.dataSources[ResourceIdentifier.DataSourceId(dataSourceId)]
    }

    override fun getReaderPublications(): List<ReaderPublication> =
        storage.publications.values.toList()

    override fun getSyncMediaPlayers(): List<SyncMediaPlayer> =
        storage.syncMediaPlayers.values.toList()

    /**
     * Sends each license event to every registered listener through the callback for its type;
     * other event types are ignored.
     */
    fun dispatchLicenseEvent(eventData: LicenseEngineEventData) {
        when (eventData.type) {
            EngineEventDataType.LICENSE_READING_SESSION_BLOCKED -> {
                for (listener in licenseEventListeners) {
                    listener.onLicenseReadingSessionBlocked(
                        eventData
                    )
                }
            }
            EngineEventDataType.LICENSE_READING_SESSION_CONTINUED -> {
                for (listener in licenseEventListeners) {
                    listener.onLicenseReadingSessionContinued(
                        eventData
                    )
                }
            }
            EngineEventDataType.LICENSE_READING_SESSION_OFFLINE -> {
                for (listener in licenseEventListeners) {
                    listener.onLicenseReadingSessionOffline(
                        eventData
                    )
                }
            }
            EngineEventDataType.LICENSE_READING_SESSION_PENDING -> {
                for (listener in licenseEventListeners) {
                    listener.onLicenseReadingSessionPending(
                        eventData
                    )
                }
            }
            EngineEventDataType.LICENSE_READING_SESSION_STARTED -> {
                for (listener in licenseEventListeners) {
                    listener.onLicenseReadingSessionStarted(
                        eventData
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Looks up a loaded publication by id and returns null if it was never loaded or has been
     * unloaded.
     */
    override fun createReader2(publicationId: Int): EpubReaderPublicationBase? {
        return storage.publications[publicationId]
    }

    /**
     * The caller built the resource provider, so the load timer starts inside
     * loadEpubFromProvider.
     */
    override suspend fun loadEpub(
        config: EpubResourceProviderLoadConfig
    ): TelnetroResult<out EpubReaderPublication> {
        return loadEpubFromProvider(config, true)
    }

    override fun loadEpub(
        config: EpubRandomAccessDataSourceLoadConfig,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (e: TelnetroException) -> Unit
    ) {
        // Runs the suspend load in this engine's main-dispatcher scope and reports the outcome
        // through onSuccess or onError.
        ResultLauncher.runBlockWithResult(this, { loadEpub(config) }, onSuccess, onError)
    }

    override suspend fun createSyncMediaPlayer(player: TelnetroAudioPlayer): TelnetroResult<SyncMediaPlayer> {
        // The native audio player (TelnetroAudioPlayerImpl) is not part of this build, so no
        // TelnetroAudioPlayer instance can have been created by this ReadingSystem.
        throw java.lang.IllegalArgumentException("TelnetroAudioPlayer instance was not created by this ReadingSystem")
    }

    override fun loadEpub(
        config: EpubResourceProviderLoadConfig,
        onSuccess: (EpubReaderPublication) -> Unit,
        onError: (e: TelnetroException) -> Unit
    ) {
        ResultLauncher.runBlockWithResult(this, { loadEpubFromProvider(config, true) }, onSuccess, onError)
    }

    override fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig,
        onSuccess: (PdfReaderPublication) -> Unit,
        onError: (e: TelnetroException) -> Unit
    ) {
        ResultLauncher.runBlockWithResult(this, { loadPdf(config) }, onSuccess, onError)
    }

    /**
     * Looks up a sync media player by id and returns null if it was never created or has been
     * destroyed.
     */
    override fun createReader(playerId: Int): SyncMediaPlayerImpl? {
        return storage.syncMediaPlayers[playerId]
    }

    @Deprecated(
        "Use ZipResourceProvider.create(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions) instead.",
        ReplaceWith(
            "ZipResourceProvider.create(dataSource = dataSource, zipResourceProviderOptions = zipResourceProviderOptions)",
            "com.telnetro.core.io.ZipResourceProvider"
        )
    )
    override fun createZipResourceProvider(
        dataSource: RandomAccessDataSource,
        zipResourceProviderOptions: ZipResourceProviderOptions,
        onSuccess: (ZipResourceProvider) -> Unit,
        onError: (e: TelnetroException) -> Unit
    ) {
        ResultLauncher.runBlockWithResult(
            this,
            { createZipResourceProvider(dataSource, zipResourceProviderOptions) },
            onSuccess,
            onError
        )
    }

    /**
     * Registers the caller's provider and has the bridge parse the EPUB, swapping in a decrypting
     * provider when any encryption applies. It then stores the publication and schedules the
     * session opening; recordLoadStart says whether this call starts the load timer.
     */
    private suspend fun loadEpubFromProvider(
        config: com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig,
        recordLoadStart: Boolean
    ): TelnetroResult<out EpubReaderPublication> {

        var tempId = ResourceIdentifier.ResourceProviderId(-1);
        return try {

            tempId = ResourceIdentifier.ResourceProviderId(storage.nextId.toInt())
            storage.nextId++

            storage.resourceProviders[tempId] = config.resourceProvider

            // False when the data-source loadEpub already started the timer before opening the zip
            // archive.
            if (recordLoadStart) {
                TimestampHolder.timestamp = Calendar.getInstance().timeInMillis
            }

            val data = playerChannel.loadEpubWithResourceProvider(tempId, config)

            val encryptionMethods =
                config.encryptionMethods.toMutableList()

            val publicationData = data.publicationData

            // Only EPUB data carries metadata, so any other response or a missing identifier
            // yields null and no font method is added.
            val uniqueIdentifier =
                ((publicationData as? PublicationData.EpubData)?.metadata)?.uniqueIdentifier?.value?.value

            if (uniqueIdentifier != null) {
                encryptionMethods.add(
                    IdpfFontEncryptionMethod(
                        uniqueIdentifier
                    )
                )
            }

            // Encrypted or obfuscated resources are served through a decrypting provider
            if (encryptionMethods.isNotEmpty()) {
                // Replaces the registry entry under the same id, so later reads through that id
                // are decrypted. The raw provider is wrapped, not dropped.
                storage.resourceProviders[tempId] =
                    EncryptedResourceProvider(
                        data.encryptionEntries,
                        encryptionMethods,
                        config.resourceProvider
                    )
            }

            // The publication gets an empty encryption list and the unwrapped provider; the
            // decrypting wrapper exists only in the registry entry.
            val publication =
                app.reader.EpubReaderPublicationImpl(
                    response = data,
                    options = config.readerPublicationOptions,
                    encryptionMethods = listOf(),
                    readerPublicationChannel = publicationChannel,
                    engine = this,
                    syncMediaChannel = readingSystemChannels.searchController,
                    ttsChannel = readingSystemChannels.pageNavigator,
                    contentPositionTimelineChannel = readingSystemChannels.annotationController,
                    resourceProvider = config.resourceProvider
                )

            storage.addPublication(
                publication,
                config.readingSessionOptions
            )

            if (TelnetroReaderFramework.diagnosticsEnabled) {
                if (TimestampHolder.timestamp != 0L) {
                    val startTime = TimestampHolder.timestamp
                    val endTime = Calendar.getInstance().timeInMillis

                    Log.d(
                        "TelnetroDiagnostics", "publication loaded in ${endTime - startTime}ms"
                    )
                }
            }

            TimestampHolder.timestamp = 0L


            TelnetroResult.Success(publication)

        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }.let {
            when (it) {
                is TelnetroResult.Success -> {
                    launch(start = CoroutineStart.DEFAULT) {
                        OpenSessionContinuation(
                            controller = this@ReadingSystemEngineImpl,
                            options = config.readingSessionOptions,
                            publicationId = (it.data as EpubReaderPublicationImpl).sourcePublication.hashSignature
                        ).openSession()
                    }

                    TelnetroResult.Success(it.data)
                }
                is TelnetroResult.Error -> {
                    // On failure the provider entry under tempId is removed, whether it holds the
                    // raw provider or the decrypting wrapper.
                    storage.resourceProviders.remove(tempId)

                    TelnetroResult.Error(it.exception)
                }
            }
        }
    }

    /**
     * Used when the native resource provider flag is off. The bridge reads the EPUB from the
     * registered data source, and the publication receives the caller's encryption methods
     * directly.
     */
    private suspend fun loadEpubFromDataSource(readerPublicationOptions: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<EpubReaderPublication> {


        var tempId = ResourceIdentifier.DataSourceId(-1);
        return try {
            val config = readerPublicationOptions

            tempId = ResourceIdentifier.DataSourceId(storage.nextId.toInt())
            storage.nextId++

            storage.dataSources[tempId] = config.publicationDataSource

            // The timer starts after registration, so only the bridge parse and the publication
            // setup are measured.
            TimestampHolder.timestamp = Calendar.getInstance().timeInMillis

            val data = playerChannel.loadEpub(tempId, readerPublicationOptions)

            val publication = app.reader.EpubReaderPublicationImpl(
                response = data,
                options = config.readerPublicationOptions,
                encryptionMethods = readerPublicationOptions.encryptionMethods,
                readerPublicationChannel = publicationChannel,
                engine = this,
                syncMediaChannel = readingSystemChannels.searchController,
                ttsChannel = readingSystemChannels.pageNavigator,
                contentPositionTimelineChannel = readingSystemChannels.annotationController
            )

            storage.addPublication(
                publication,
                readerPublicationOptions.readingSessionOptions
            )

            if (TelnetroReaderFramework.diagnosticsEnabled) {

                if (TimestampHolder.timestamp != 0L) {
                    val startTime = TimestampHolder.timestamp
                    val endTime = Calendar.getInstance().timeInMillis

                    Log.d(
                        "TelnetroDiagnostics", "publication loaded in ${endTime - startTime}ms"
                    )
                }
            }

            TimestampHolder.timestamp = 0L

            TelnetroResult.Success(publication)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }.let {
            when (it) {

                is TelnetroResult.Success -> {
                    // As in the other load paths, the session opening is only scheduled here; it
                    // runs later on the main dispatcher.
                    launch(start = CoroutineStart.DEFAULT) {
                        OpenSessionContinuation(
                            controller = this@ReadingSystemEngineImpl,
                            options = readerPublicationOptions.readingSessionOptions,
                            publicationId = (it.data as EpubReaderPublicationImpl).sourcePublication.hashSignature
                        ).openSession()
                    }

                    TelnetroResult.Success(it.data)
                }
                is TelnetroResult.Error -> {
                    // The data source is removed only on failure; on success it stays registered
                    // until the publication is unloaded.
                    storage.dataSources.remove(tempId)

                    TelnetroResult.Error(it.exception)
                }
            }
        }


    }


    /**
     * Runs after the property initializers, so licenseListener already exists when it is
     * registered with the license manager.
     */
    init {
        // These four channels call back into this engine as their interactor; the search channel
        // is given the document search object below instead.
        readingSystemChannels.bookmarks.setInteractor(this)
        readingSystemChannels.annotations.setInteractor(this)
        readingSystemChannels.timeline.setInteractor(this)
        readingSystemChannels.searchController.setInteractor(this)
        licenseManager.addLicenseEventListener(licenseListener)

        val job = Job()
        // Every launch from this engine runs on the main thread, with this Job as the parent of
        // those coroutines.
        this.coroutineContext = Dispatchers.Main + job

        // Publication-level traffic goes through the timeline channel and engine-level traffic
        // through the annotations channel.
        this.publicationChannel = readingSystemChannels.timeline
        this.playerChannel = readingSystemChannels.annotations


        // The reader view gets this engine as its owner; unloadPublication checks the view's
        // documents before releasing a publication.
        this.readerView = app.reader.ReaderViewImpl(
            viewChannel = readingSystemChannels.navigation,
            annotationLayerChannel = readingSystemChannels.playback,
            ownerReadingSystemEngine = this,
            licenseManager = licenseManager
        )

        val documentSearch =
            DocumentSearchImpl(searchChannel = readingSystemChannels.search)

        // Search messages are sent to the document search object rather than to the engine.
        readingSystemChannels.search.setInteractor(documentSearch)

        this.readerDocumentSearch = documentSearch
    }
}
