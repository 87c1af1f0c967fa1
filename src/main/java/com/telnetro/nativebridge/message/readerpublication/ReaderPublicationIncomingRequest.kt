/*
 * Models a request to decrypt one resource of a publication. It carries the encrypted data as
 * base64 text, together with the method name, the publication id, the resource's metadata and its
 * XML encryption entry. serialize writes the scalar fields first and then two nested objects,
 * whose contents come from their own serialize methods. parse walks the same keys in the same
 * order and hands each nested object to its type's parse. Nothing here decrypts; the class only
 * carries these values across the JSON boundary.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import app.json.JsonStreamWriter

sealed class ReaderPublicationIncomingRequest private constructor(type: String) : NativeBridgeMessage(type) {
    class DecryptResource(val base64: String, val encryptionMethodName: String, val publicationId: Int, val resourceMetadata: ResourceMetadata, val xmlEncryptionInfo: XmlEncryptionEntry) : ReaderPublicationIncomingRequest("IReaderPublicationDecryptResourceRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            generator.writeString(base64)
            generator.writeFieldName("encryptionMethodName")
            generator.writeString(encryptionMethodName)
            generator.writeFieldName("publicationId")
            // The helper takes both the publicationId value and the next key "resourceMetadata".
            // The writeEndObject two lines down relies on this call having opened that object,
            // unlike xmlEncryptionInfo, which opens its object explicitly.
            JsonStreamWriter.writeNumberAndStartObject(generator, publicationId, "resourceMetadata")
            resourceMetadata.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("xmlEncryptionInfo")
            // These start and end calls enclose the entry's output, so
            // XmlEncryptionEntry.serialize must write only fields and not an enclosing object of
            // its own.
            generator.writeStartObject()
            xmlEncryptionInfo.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DecryptResource {
                val base64Node = node["base64"]
                if (base64Node == null) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
                }
                // asText never returns null; a JSON null here becomes the string "null" and is
                // passed on as if it were payload.
                val base64 = base64Node.asText()
                val encryptionMethodNameNode = node["encryptionMethodName"]
                if (encryptionMethodNameNode == null) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'encryptionMethodName'")
                }
                val encryptionMethodName = encryptionMethodNameNode.asText()
                val publicationIdNode = node["publicationId"]
                if (publicationIdNode == null) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'publicationId'")
                }
                val publicationId = publicationIdNode.asInt()
                val resourceMetadataNode = node["resourceMetadata"]
                if (resourceMetadataNode == null) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'resourceMetadata'")
                }

                // ResourceMetadata.parse takes an ObjectNode. This check smart-casts the node for
                // that call and turns any other JSON kind into an IOException that shows the
                // actual value.
                if (resourceMetadataNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: $resourceMetadataNode")
                }

                val resourceMetadata = ResourceMetadata.parse(resourceMetadataNode)
                val xmlEncryptionInfoNode = node["xmlEncryptionInfo"]
                if (xmlEncryptionInfoNode == null) {
                    throw IOException("JsonParser: Property missing when parsing DecryptResource: 'xmlEncryptionInfo'")
                }

                if (xmlEncryptionInfoNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: $xmlEncryptionInfoNode")
                }

                val xmlEncryptionInfo = XmlEncryptionEntry.parse(xmlEncryptionInfoNode)

                // The result is built only after all five keys have been found and both nested
                // objects parsed. Any failure leaves no partial request behind.
                return DecryptResource(base64, encryptionMethodName, publicationId, resourceMetadata, xmlEncryptionInfo)
            }
        }
    }

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }


}
