/*
 * Builds outgoing requests to the reading engine. These load an EPUB or PDF, either from a data
 * source of a given byte size or through a native resource provider, or create a native sync media
 * player. Each subclass passes its type string to the base class, and serialize adds its fields
 * after the base output into an object the caller has opened. Nested option types write only
 * fields and are wrapped in objects here. SyncMediaFormat is the exception: it writes its own
 * value.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Requests to the reading engine; each is answered by the ReadingSystemEngineIncomingResponse of the same name.
 */
sealed class ReadingSystemEngineOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * size is a Long and is written with the Long overload, so a length beyond Int range keeps its
     * full value in the JSON.
     */
    class LoadEpub(val dataSourceId: Int, val size: Long, val encryptionMethods: List<String>, val readerPublicationOptions: EpubReaderPublicationOptions, val readingSessionOptions: ReadingSessionOptions, val zipResourceProviderOptions: ZipResourceProviderOptions) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadEpubRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)
            generator.writeFieldName("size")
            generator.writeNumber(size)
            generator.writeFieldName("encryptionMethods")
            // Each method becomes one JSON string, in list order. An empty list still writes
            // encryptionMethods as [] rather than leaving the key out.
            generator.writeStartArray()
            for (item in encryptionMethods) {
                generator.writeString(item)
            }
            generator.writeEndArray()
            generator.writeFieldName("readerPublicationOptions")
            generator.writeStartObject()
            readerPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("zipResourceProviderOptions")
            generator.writeStartObject()
            zipResourceProviderOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Unlike LoadEpub, this request carries no dataSourceId, size or encryption list. The content
     * is described by resourceProviderOptions instead, which is written as a nested object.
     */
    class LoadEpubWithResourceProvider(val readerPublicationOptions: EpubReaderPublicationOptions, val readingSessionOptions: ReadingSessionOptions, val resourceProviderOptions: NativeResourceProviderOptions, val hashSignature: String?, val reuseDecryption: Boolean) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadEpubWithResourceProviderRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerPublicationOptions")
            generator.writeStartObject()
            readerPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("resourceProviderOptions")
            generator.writeStartObject()
            resourceProviderOptions.serialize(generator)
            generator.writeEndObject()
            // A null hashSignature is sent as an explicit JSON null rather than dropped, so the
            // key is always present.
            if (hashSignature != null) {
                generator.writeFieldName("hashSignature")
                generator.writeString(hashSignature)
            } else {
                generator.writeNullField("hashSignature")
            }
            generator.writeFieldName("reuseDecryption")
            // reuseDecryption is always written as a JSON boolean after hashSignature.
            generator.writeBoolean(reuseDecryption)
        }
    }

    /**
     * Shares dataSourceId and size with LoadEpub but has no encryptionMethods array. Its last
     * nested object is publicationOptions instead of zipResourceProviderOptions.
     */
    class LoadPdf(val dataSourceId: Int, val size: Long, val readerPublicationOptions: PdfReaderPublicationOptions, val readingSessionOptions: ReadingSessionOptions, val publicationOptions: PdfPublicationOptions) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadPdfRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)
            generator.writeFieldName("size")
            generator.writeNumber(size)
            generator.writeFieldName("readerPublicationOptions")
            generator.writeStartObject()
            readerPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationOptions")
            generator.writeStartObject()
            publicationOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    class CreateNativeSyncMediaPlayer(val publicationId: Int, val syncMediaId: Int, val format: SyncMediaFormat, val mediaUrl: String, val markerIds: List<Int>) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineCreateNativeSyncMediaPlayerRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("syncMediaId")
            generator.writeNumber(syncMediaId)
            generator.writeFieldName("format")
            // There is no writeStartObject around this call, so format.serialize must write the
            // field's whole value itself. If it wrote only a field name, the generator would
            // reject it, because it expects a value after "format".
            format.serialize(generator)
            generator.writeFieldName("mediaUrl")
            generator.writeString(mediaUrl)
            generator.writeFieldName("markerIds")
            // Marker ids are written as JSON numbers in list order, with duplicates kept: [7, 2,
            // 7] is sent as [7,2,7].
            generator.writeStartArray()
            for (item in markerIds) {
                generator.writeNumber(item)
            }
            generator.writeEndArray()
        }
    }
}
