/*
 * Defines the notifications about a reader publication: setting a storage size limit, removing a
 * stored item, destroying a sync media timeline, and updating EPUB or PDF options. Each subclass
 * passes a fixed type string to NativeBridgeMessage, writes its own fields after the base
 * serialize call, and offers a parse that rebuilds it from an ObjectNode. Parsing needs every
 * declared property to be present and throws IOException otherwise; a nullable value must still
 * appear, as an explicit JSON null. serialize and parse use the same property names for each
 * subclass.
 */
package com.telnetro.nativebridge.message.readerpublication

import app.json.JsonStreamWriter
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderPublicationStorageAreaType
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The type string is forwarded unchanged to NativeBridgeMessage, and each subclass fixes its own
 * value.
 */
internal sealed class ReaderPublicationOutgoingNotification(
    type: String
): NativeBridgeMessage(type) {
    /**
     * Only delegates to the base, so each subclass's super.serialize call writes the
     * NativeBridgeMessage fields before its own.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * sizeLimit has no range check here, so zero or negative limits pass through serialize and
     * parse unchanged.
     */
    internal class StorageSetLimit(
        public val publicationId: Int,

        public val sizeLimit: Int
    ): ReaderPublicationOutgoingNotification("IReaderPublicationStorageSetLimitNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("sizeLimit")
            generator.writeNumber(this.sizeLimit)
        }
        public companion object {
            public fun parse(node: ObjectNode): StorageSetLimit {
                val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing StorageSetLimit: 'publicationId'")
                val publicationId = publicationIdNode.asInt()
                val sizeLimitNode = node.get("sizeLimit") ?: throw IOException("JsonParser: Property missing when parsing StorageSetLimit: 'sizeLimit'")
                // asInt turns a value that is not numeric into 0, so a malformed limit is read as
                // zero rather than rejected.
                val sizeLimit = sizeLimitNode.asInt()
                return StorageSetLimit(publicationId, sizeLimit)
            }
        }
    }

    internal class StorageRemoveItem(
        public val publicationId: Int,

        public val storageAreaType: ReaderPublicationStorageAreaType,

        public val key: String?
    ): ReaderPublicationOutgoingNotification("IReaderPublicationStorageRemoveItemNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            generator.writeFieldName("storageAreaType")
            this.storageAreaType.serialize(generator)
            // A null key is written as an explicit JSON null instead of being left out, because
            // parse below rejects a message that has no key property.
            if (this.key != null) {
                generator.writeFieldName("key")
                generator.writeString(this.key)
            } else {
                generator.writeNullField("key")
            }
        }
        public companion object {
            public fun parse(node: ObjectNode): StorageRemoveItem {
                val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing StorageRemoveItem: 'publicationId'")
                val publicationId = publicationIdNode.asInt()
                val storageAreaTypeNode = node.get("storageAreaType") ?: throw IOException("JsonParser: Property missing when parsing StorageRemoveItem: 'storageAreaType'")
                val storageAreaType = ReaderPublicationStorageAreaType.parse(storageAreaTypeNode)
                val keyNode = node.get("key") ?: throw IOException("JsonParser: Property missing when parsing StorageRemoveItem: 'key'")
                // isNull is checked before asText because Jackson renders a NullNode as the text
                // "null", which would otherwise turn a null key into that four-letter string.
                val key = if (keyNode.isNull) null else keyNode.asText()
                return StorageRemoveItem(publicationId, storageAreaType, key)
            }
        }
    }

    internal class DestroySyncMediaTimeline(
        public val syncMediaTimelineId: Int
    ): ReaderPublicationOutgoingNotification("IReaderPublicationDestroySyncMediaTimelineNotification") {
        /**
         * Only the timeline id follows the base fields; no publication id is sent with this
         * notification.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(this.syncMediaTimelineId)
        }
        public companion object {
            public fun parse(node: ObjectNode): DestroySyncMediaTimeline {
                val syncMediaTimelineIdNode = node.get("syncMediaTimelineId") ?: throw IOException("JsonParser: Property missing when parsing DestroySyncMediaTimeline: 'syncMediaTimelineId'")
                val syncMediaTimelineId = syncMediaTimelineIdNode.asInt()
                return DestroySyncMediaTimeline(syncMediaTimelineId)
            }
        }
    }

    internal class SetEpubOptions(
        public val publicationId: Int,

        public val options: EpubReaderPublicationOptions
    ): ReaderPublicationOutgoingNotification("IReaderPublicationSetEpubOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // The writeEndObject after options.serialize closes the object that this call leaves
            // open. SetPdfOptions follows the same pattern, so a change to one should be mirrored
            // in the other.
            JsonStreamWriter.writeNumberAndStartObject(generator, this.publicationId, "options")
            this.options.serialize(generator)
            generator.writeEndObject()
        }
        public companion object {
            public fun parse(node: ObjectNode): SetEpubOptions {
                val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'publicationId'")
                val publicationId = publicationIdNode.asInt()
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'options'")
                // options must be a JSON object; any other node kind throws an IOException that
                // names the options type and shows the offending node.
                val options = if (optionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: $optionsNode")
                else EpubReaderPublicationOptions.parse(optionsNode)
                return SetEpubOptions(publicationId, options)
            }
        }
    }

    internal class SetPdfOptions(
        public val publicationId: Int,

        public val options: PdfReaderPublicationOptions
    ): ReaderPublicationOutgoingNotification("IReaderPublicationSetPdfOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            JsonStreamWriter.writeNumberAndStartObject(generator, this.publicationId, "options")
            this.options.serialize(generator)
            generator.writeEndObject()
        }
        public companion object {
            public fun parse(node: ObjectNode): SetPdfOptions {
                val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'publicationId'")
                val publicationId = publicationIdNode.asInt()
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'options'")
                // This is the same object check as in SetEpubOptions, but it hands the node to the
                // PDF options parser.
                val options = if (optionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing PdfReaderPublicationOptions. Actual: $optionsNode")
                else PdfReaderPublicationOptions.parse(optionsNode)
                return SetPdfOptions(publicationId, options)
            }
        }
    }
}
