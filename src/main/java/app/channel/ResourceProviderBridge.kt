/*
 * Asks the native side, over the resource-provider channel, for the zip archive information of a
 * data source. It sends the data source's id, size and zip options, suspends until the reply
 * arrives, and returns only the archive information it carries.
 */
package app.channel

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest

/**
 * ResourceProvider bridge
 */
class ResourceProviderBridge : NativeBridgeChannel() {
    /**
     * Every request from this bridge carries this id, so it goes to the resource-provider channel.
     */
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.RESOURCE_PROVIDER

    /**
     * Request a ZipArchiveInformation
     */
    suspend fun fetchZipArchiveInformation(
        dataSourceId: Int,
        size: Long,
        zipResourceProviderOptions: ZipResourceProviderOptions
    ): ZipArchiveInformation = (bridgeInput.request(
        ResourceProviderOutgoingRequest.FetchZipArchiveInformation(
            dataSourceId = dataSourceId,
            dataSourceSize = size,
            zipResourceProviderOptions = zipResourceProviderOptions
        ), channelId
    ).await() as ResourceProviderIncomingResponse.FetchZipArchiveInformation).zipArchiveInformation
}
