/*
 * Converts reading-system-engine response messages to and from JSON through Jackson, with one
 * nested subclass per response kind, each tagged with a fixed type string handed to
 * NativeBridgeMessage. Writing goes through serialize on a JsonGenerator: each subclass first lets
 * the superclass chain write its shared fields, then appends its own fields, opening and closing
 * an object around every nested value whose own serialize writes only fields. Reading goes through
 * each companion's parse on an already-built ObjectNode. It checks properties in a fixed order and
 * throws IOException at the first missing one, or at a nested value that is not an object. None of
 * the parse functions reads the type string, so the caller must pick the subclass before calling
 * parse.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.core.publication.base.ContentDocumentFlowMode
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.core.publication.base.PageProgressionDirection
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.PublicationOrientation
import com.telnetro.core.publication.base.SyntheticSpreadBehavior
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import app.pdf.PdfMetadata
import app.publication.PublicationData

/**
 * Being sealed, every response kind is one of the nested classes below, so a when over this type
 * can be exhaustive; the constructor string is the message type each subclass reports.
 */
sealed class ReadingSystemEngineIncomingResponse(type: String) : NativeBridgeMessage(type) {

    /**
     * Adds nothing to the superclass output; subclasses call it first so the shared fields come
     * before their own.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Response to an EPUB load, carrying the reader-side data, the EPUB publication and a numeric
     * id; serialize and parse use the same three property names.
     */
    class LoadEpub(
        val readerPublication: ReaderPublicationData,
        val publication: PublicationData.EpubData,
        val publicationId: Int
    ) : ReadingSystemEngineIncomingResponse("IReadingSystemEngineLoadEpubResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerPublication")
            // The nested serialize writes only fields, so the braces are opened and closed here;
            // without them the nested field names would land directly in the outer message object.
            generator.writeStartObject()
            readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            publication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadEpub {
                // A property that is present but JSON null is not caught by this elvis, because
                // get returns a NullNode rather than null; the ObjectNode check on the next line
                // rejects it instead.
                val readerPublicationNode = node.get("readerPublication")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'readerPublication'")
                if (readerPublicationNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $readerPublicationNode")
                val readerPublication = ReaderPublicationData.parse(readerPublicationNode)
                val publicationNode = node.get("publication")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publication'")
                if (publicationNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationData.Epub. Actual: $publicationNode")
                val publication = PublicationData.EpubData.parse(publicationNode)
                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publicationId'")
                // asInt does not reject non-numbers: Jackson returns 0 for a node it cannot
                // convert, so "publicationId": "abc" yields 0, text "42" yields 42, and a float
                // such as 3.9 is truncated to 3.
                val publicationId = publicationIdNode.asInt()

                return LoadEpub(
                    readerPublication = readerPublication,
                    publication = publication,
                    publicationId = publicationId
                )
            }
        }
    }

    /**
     * Same payload as LoadEpub plus the XML encryption entries, which are written after the id as
     * a JSON array of objects.
     */
    class LoadEpubWithResourceProvider(
        val readerPublication: ReaderPublicationData,
        val publication: PublicationData.EpubData,
        val publicationId: Int,
        val xmlEncryptionEntries: List<XmlEncryptionEntry>
    ) : ReadingSystemEngineIncomingResponse("IReadingSystemEngineLoadEpubWithResourceProviderResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerPublication")
            generator.writeStartObject()
            readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            publication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("xmlEncryptionEntries")
            // An empty list still writes the property as [], which matters because parse below
            // requires the property to be present.
            generator.writeStartArray()
            for (entry in xmlEncryptionEntries) {
                // Each entry's serialize writes only fields, so every array element gets its own
                // braces here.
                generator.writeStartObject()
                entry.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadEpubWithResourceProvider {
                val readerPublicationNode = node.get("readerPublication")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'readerPublication'")
                if (readerPublicationNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $readerPublicationNode")
                val readerPublication = ReaderPublicationData.parse(readerPublicationNode)
                val publicationNode = node.get("publication")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publication'")
                if (publicationNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationData.Epub. Actual: $publicationNode")
                val publication = PublicationData.EpubData.parse(publicationNode)
                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publicationId'")
                val publicationId = publicationIdNode.asInt()
                val xmlEncryptionEntriesNode = node.get("xmlEncryptionEntries")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'xmlEncryptionEntries'")
                // Mapping over a JsonNode walks its elements: an array gives one entry per element
                // in order, an object gives its field values, and a scalar such as 5 gives no
                // elements and so an empty list rather than an error. Any element that is not an
                // object aborts the whole parse.
                val xmlEncryptionEntries = xmlEncryptionEntriesNode.map {
                    if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: $it")
                    XmlEncryptionEntry.parse(it)
                }

                return LoadEpubWithResourceProvider(
                    readerPublication = readerPublication,
                    publication = publication,
                    publicationId = publicationId,
                    xmlEncryptionEntries = xmlEncryptionEntries
                )
            }
        }
    }

    /**
     * PDF variant of the load response; serialize mirrors LoadEpub, but parse builds the PDF
     * publication inline instead of delegating to a nested parser.
     */
    class LoadPdf(
        val readerPublication: ReaderPublicationData,
        val publication: PublicationData.PdfData,
        val publicationId: Int
    ) : ReadingSystemEngineIncomingResponse("IReadingSystemEngineLoadPdfResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerPublication")
            generator.writeStartObject()
            readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            publication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadPdf {
                val readerPublicationNode = node.get("readerPublication")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'readerPublication'")
                if (readerPublicationNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $readerPublicationNode")
                val readerPublication = ReaderPublicationData.parse(readerPublicationNode)
                val publicationNode = node.get("publication")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publication'")
                if (publicationNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationData.Pdf. Actual: $publicationNode")

                // The PDF publication data is parsed field by field here
                val defaultLayoutNode = publicationNode.get("defaultLayout")
                    ?: throw IOException("JsonParser: Property missing when parsing Pdf: 'defaultLayout'")
                // The enum-like values are passed as raw nodes to their own parse functions, which
                // decide how bad input is rejected.
                val defaultLayout = ContentDocumentLayout.parse(defaultLayoutNode)
                val hashSignatureNode = publicationNode.get("hashSignature")
                    ?: throw IOException("JsonParser: Property missing when parsing Pdf: 'hashSignature'")
                // asText converts a non-text node to its text form instead of rejecting it, so a
                // number here still produces a signature string.
                val hashSignature = hashSignatureNode.asText()
                val pageProgressionDirectionNode = publicationNode.get("pageProgressionDirection")
                    ?: throw IOException("JsonParser: Property missing when parsing Pdf: 'pageProgressionDirection'")
                val pageProgressionDirection = PageProgressionDirection.parse(pageProgressionDirectionNode)
                val preferredFlowModeNode = publicationNode.get("preferredFlowMode")
                    ?: throw IOException("JsonParser: Property missing when parsing Pdf: 'preferredFlowMode'")
                val preferredFlowMode = ContentDocumentFlowMode.parse(preferredFlowModeNode)
                val preferredOrientationNode = publicationNode.get("preferredOrientation")
                    ?: throw IOException("JsonParser: Property missing when parsing Pdf: 'preferredOrientation'")
                val preferredOrientation = PublicationOrientation.parse(preferredOrientationNode)
                val preferredSyntheticSpreadBehaviorNode = publicationNode.get("preferredSyntheticSpreadBehavior")
                    ?: throw IOException("JsonParser: Property missing when parsing Pdf: 'preferredSyntheticSpreadBehavior'")
                val preferredSyntheticSpreadBehavior = SyntheticSpreadBehavior.parse(preferredSyntheticSpreadBehaviorNode)
                val spineNode = publicationNode.get("spine")
                    ?: throw IOException("JsonParser: Property missing when parsing Pdf: 'spine'")
                // The spine keeps array order, and every element must be an object or the whole
                // parse fails.
                val spine = spineNode.map {
                    if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ContentDocumentData. Actual: $it")
                    ContentDocumentData.parse(it)
                }
                val metadataNode = publicationNode.get("metadata")
                    ?: throw IOException("JsonParser: Property missing when parsing Pdf: 'metadata'")
                // Metadata must be an object because its four lists are read as named properties
                // of it.
                if (metadataNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PdfPublicationMetadataData. Actual: $metadataNode")
                val allNode = metadataNode.get("all")
                    ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'all'")
                val all = allNode.map {
                    if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: $it")
                    PublicationMetadataItem.parse(it)
                }
                val identifierIndexesNode = metadataNode.get("identifierIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'identifierIndexes'")
                // The index lists use the same lenient asInt conversion as publicationId, and
                // nothing here checks them against the size of all.
                val identifierIndexes = identifierIndexesNode.map { it.asInt() }
                val languageIndexesNode = metadataNode.get("languageIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'languageIndexes'")
                val languageIndexes = languageIndexesNode.map { it.asInt() }
                val titleIndexesNode = metadataNode.get("titleIndexes")
                    ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'titleIndexes'")
                val titleIndexes = titleIndexesNode.map { it.asInt() }
                // Each mapped list is copied into a new ArrayList before it is handed to
                // PdfMetadata; the arguments are positional, so their order must follow that
                // constructor's parameter order.
                val metadata = PdfMetadata(ArrayList(all), ArrayList(identifierIndexes), ArrayList(languageIndexes), ArrayList(titleIndexes))
                // Positional as well: the argument order must follow the PdfData constructor.
                val publication = PublicationData.PdfData(
                    defaultLayout,
                    hashSignature,
                    pageProgressionDirection,
                    preferredFlowMode,
                    preferredOrientation,
                    preferredSyntheticSpreadBehavior,
                    spine,
                    metadata
                )

                // publicationId is checked only after the whole publication has been parsed, so a
                // payload missing both properties reports the publication error first.
                val publicationIdNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                return LoadPdf(
                    readerPublication = readerPublication,
                    publication = publication,
                    publicationId = publicationId
                )
            }
        }
    }

    /**
     * Response with no payload beyond what the superclass writes.
     */
    class CreateNativeSyncMediaPlayer : ReadingSystemEngineIncomingResponse("IReadingSystemEngineCreateNativeSyncMediaPlayerResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * The node is ignored, so any object parses to a new instance.
             */
            fun parse(node: ObjectNode): CreateNativeSyncMediaPlayer {
                return CreateNativeSyncMediaPlayer()
            }
        }
    }
}
