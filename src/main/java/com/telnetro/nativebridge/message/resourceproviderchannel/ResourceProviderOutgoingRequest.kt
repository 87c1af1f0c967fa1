/*
 * Defines the requests sent out on the resource provider channel, each a NativeBridgeMessage
 * subtype with its own type string. The fetch request names a data source by id and size and may
 * carry zip provider options. serialize writes the base fields first and then its own, and parse
 * reverses this, treating an absent options key as null.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

sealed class ResourceProviderOutgoingRequest(
    type: String
) : NativeBridgeMessage(type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchZipArchiveInformation(
        val dataSourceId: Int,
        val dataSourceSize: Long,
        val zipResourceProviderOptions: ZipResourceProviderOptions? = null
    ) : ResourceProviderOutgoingRequest(type = "IResourceProviderFetchZipArchiveInformationRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)
            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(dataSourceSize)
            // Null options are left out entirely rather than written as JSON null, and parse reads
            // the missing key back as null, so the value round-trips.
            if (zipResourceProviderOptions != null) {
                generator.writeFieldName("zipResourceProviderOptions")
                generator.writeStartObject()
                zipResourceProviderOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                return FetchZipArchiveInformation(
                    dataSourceId = node.get("dataSourceId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceId'"),
                    dataSourceSize = node.get("dataSourceSize")?.asLong() ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceSize'"),
                    zipResourceProviderOptions = node.get("zipResourceProviderOptions").let {
                        // Only a missing key means no options. An explicit JSON null is a
                        // NullNode, so the object check below rejects it.
                        if (it == null) {
                            null
                        } else {
                            if (it !is ObjectNode) {
                                throw IOException("JsonParser: Expected an object when parsing ZipResourceProviderOptions. Actual: $it")
                            }
                            ZipResourceProviderOptions.parse(it)
                        }
                    }
                )
            }
        }
    }
}
