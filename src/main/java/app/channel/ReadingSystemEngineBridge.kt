/*
 * Sends reading-system-engine messages over a native bridge channel and turns their replies into
 * app-side results. Each loader builds one outgoing request from its load config, suspends on
 * await until the reply arrives, casts it to the expected response type and packs the IDs and
 * publication data into a PublicationLoadedResponse. Every message is tagged with this channel's
 * id. Configuration is the only message sent without waiting for a reply.
 */
package app.channel

import app.reader.PublicationLoadedResponse
import app.reader.ResourceIdentifier.DataSourceId
import app.reader.ResourceIdentifier.ResourceProviderId
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.readingsystemengine.NativeResourceProviderOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.WebClientOptions
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * ReadingSystemEngine bridge
 */
class ReadingSystemEngineBridge : NativeBridgeChannel() {
    /**
     * Passed with every request and notification below, so each message is tied to the reading
     * system engine channel.
     */
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.READING_SYSTEM_ENGINE

    /**
     * Loads an EPUB from the random access data source identified by [resourceAccessId].
     */
    suspend fun loadEpub(
        resourceAccessId: DataSourceId,
        config: EpubRandomAccessDataSourceLoadConfig
    ): PublicationLoadedResponse {
        // The data source is referred to by its numeric id and byte size. Encryption methods are
        // sent as their enum names, so a config listing two methods becomes a list of two strings.
        // A reply of any other type than LoadEpub makes the cast throw ClassCastException.
        val nativeResponse = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                dataSourceId = resourceAccessId.value,
                size = config.publicationDataSource.size,
                encryptionMethods = config.encryptionMethods.map { it.name },
                readerPublicationOptions = config.readerPublicationOptions,
                readingSessionOptions = config.readingSessionOptions,
                zipResourceProviderOptions = config.zipResourceProviderOptions,
            ), channelId
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpub

        // The caller's resourceAccessId is returned as given. Encryption entries are always empty
        // on this path, unlike the resource-provider path.
        return PublicationLoadedResponse(
            publicationId = nativeResponse.publicationId,
            resourceAccessId = resourceAccessId,
            readerPublicationData = nativeResponse.readerPublication,
            publicationData = nativeResponse.publication,
            encryptionEntries = listOf()
        )
    }

    /**
     * Loads an EPUB from the resource provider identified by [resourceAccessId].
     */
    suspend fun loadEpubWithResourceProvider(
        resourceAccessId: ResourceProviderId,
        config: EpubResourceProviderLoadConfig
    ): PublicationLoadedResponse {
        // The base URL is checked before anything is sent. A provider without one fails with a
        // TelnetroException, and no request reaches the bridge.
        val baseUrl = config.resourceProvider.baseUrl
            ?: throw TelnetroException("ResourceProvider is missing the baseUrl")

        // Only the id, base URL and manifest come from the caller. The range-header flag is fixed
        // to true and requests from HTML elements are fixed to false, whatever the config holds.
        val resourceProviderOptions = NativeResourceProviderOptions(
            resourceAccessId.value,
            baseUrl,
            config.resourceProvider.resourceManifest,
            useXTelnetroRangeHeader = true,
            allowRequestsFromHtmlElements = false
        )
        // The hash signature is passed through from the config. reuseDecryption is always false
        // here. The awaited reply must be a LoadEpubWithResourceProvider, or the cast throws.
        val nativeResponse = bridgeInput.request(
            request = ReadingSystemEngineOutgoingRequest.LoadEpubWithResourceProvider(
                readerPublicationOptions = config.readerPublicationOptions,
                readingSessionOptions = config.readingSessionOptions,
                resourceProviderOptions = resourceProviderOptions,
                hashSignature = config.hashSignature,
                reuseDecryption = false
            ), channelId
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider

        // This is the only loader whose encryption entries come from the native reply, taken from
        // its XML encryption entries.
        return PublicationLoadedResponse(
            publicationId = nativeResponse.publicationId,
            resourceAccessId = resourceAccessId,
            readerPublicationData = nativeResponse.readerPublication,
            publicationData = nativeResponse.publication,
            encryptionEntries = nativeResponse.xmlEncryptionEntries
        )
    }

    /**
     * Loads a PDF from the random access data source identified by [resourceAccessId].
     */
    suspend fun loadPdf(
        resourceAccessId: DataSourceId,
        config: PdfRandomAccessDataSourceLoadConfig,
    ): PublicationLoadedResponse {
        // This follows the same flow as loadEpub but sends publicationOptions. It carries no
        // encryption methods or zip options, and it expects a LoadPdf reply.
        val nativeResponse = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                dataSourceId = resourceAccessId.value,
                size = config.publicationDataSource.size,
                readerPublicationOptions = config.readerPublicationOptions,
                readingSessionOptions = config.readingSessionOptions,
                publicationOptions = config.publicationOptions,
            ), channelId
        ).await() as ReadingSystemEngineIncomingResponse.LoadPdf

        // A PDF load reports no encryption entries, so an empty list is returned just as for the
        // EPUB data-source path.
        return PublicationLoadedResponse(
            publicationId = nativeResponse.publicationId,
            resourceAccessId = resourceAccessId,
            readerPublicationData = nativeResponse.readerPublication,
            publicationData = nativeResponse.publication,
            encryptionEntries = listOf()
        )
    }

    /**
     * Create a native sync media player
     */
    suspend fun createSyncMediaPlayer(
        publicationId: Int,
        syncMediaId: Int,
        format: SyncMediaFormat,
        mediaUrl: String,
        markerIds: List<Int>
    ) {
        // This suspends until the native side confirms the player. If the reply is not a
        // CreateNativeSyncMediaPlayer, the cast throws. The marker ids are forwarded unchanged, in
        // list order.
        val response = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.CreateNativeSyncMediaPlayer(
                publicationId,
                syncMediaId,
                format,
                mediaUrl,
                markerIds
            ), channelId
        ).await() as ReadingSystemEngineIncomingResponse.CreateNativeSyncMediaPlayer
    }

    /**
     * Configure the NativeBridge server
     */
    fun configure(readingSystemEngineLicenseOptions: ReadingSystemEngineLicenseOptions) {
        // This uses send rather than request, so it neither suspends nor receives a reply. Only
        // the license options vary. The debug SSL setting, debug web server, CORS download
        // blocking, native data-source requests and custom-protocol interception are always off.
        bridgeInput.send(
            ReadingSystemEngineOutgoingNotification.Configuration(
                debugSslConfiguration = false,
                debugWebServer = null,
                licenseOptions = readingSystemEngineLicenseOptions,
                blockCorsDownloads = false,
                webClientOptions = WebClientOptions(enableNativeDataSourceRequests = false, useCustomProtocolsForRequestInterception = false)
            ), channelId
        )
    }

    /**
     * The interactor is not used by this channel.
     */
    fun setInteractor(publicationInteractor: PublicationInteractor) {}
}
