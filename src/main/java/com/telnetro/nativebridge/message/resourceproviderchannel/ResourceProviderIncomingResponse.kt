/*
 * Defines the responses that arrive on the resource provider channel, each a NativeBridgeMessage
 * subtype tagged with its own type string. Serializing writes the base message's fields first and
 * then the subtype's own fields, and parse rebuilds a response from a Jackson object node.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

sealed class ResourceProviderIncomingResponse(
    type: String
) : NativeBridgeMessage(type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchZipArchiveInformation(
        val zipArchiveInformation: ZipArchiveInformation
    ) : ResourceProviderIncomingResponse(type = "IResourceProviderFetchZipArchiveInformationResponse") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Calling super first keeps the base message's fields ahead of zipArchiveInformation
            // in the output.
            super.serialize(generator)
            generator.writeFieldName("zipArchiveInformation")
            // ZipArchiveInformation.serialize writes only the field contents, so the start and end
            // tokens here wrap them in a nested object.
            generator.writeStartObject()
            zipArchiveInformation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                return FetchZipArchiveInformation(
                    zipArchiveInformation = run {
                        val objectNode = node.get("zipArchiveInformation")
                        if (objectNode == null) {
                            throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'zipArchiveInformation'")
                        } else {
                            // An explicit JSON null arrives as a non-null node that is not an
                            // ObjectNode, so it fails here rather than being reported as a missing
                            // property.
                            if (objectNode !is ObjectNode) {
                                throw IOException("JsonParser: Expected an object when parsing ZipArchiveInformation. Actual: $objectNode")
                            }
                            ZipArchiveInformation.parse(objectNode)
                        }
                    }
                )
            }
        }
    }
}
