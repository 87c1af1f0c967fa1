/*
 * Models a publication's reading settings as Jackson-serializable data, with EPUB and PDF variants
 * and a placeholder whose values are all null. The sealed base writes the shared fields to a
 * JsonGenerator. Each subclass calls super and then appends its own fields, and EpubData's
 * companion rebuilds an instance from an ObjectNode. Serialization writes only fields and never
 * the enclosing braces, so the caller must open an object before the call and close it after. The
 * type field is fixed by the subclass, not read from input.
 */
package app.publication

import app.epub.EpubMetadata
import app.pdf.PdfMetadata
import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.core.publication.base.ContentDocumentFlowMode
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.core.publication.base.PageProgressionDirection
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.PublicationOrientation
import com.telnetro.core.publication.base.SyntheticSpreadBehavior
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The constructor is private, so only the nested subclasses can extend this class. The properties
 * are nullable so the placeholder can leave them unset, while both concrete subclasses require
 * non-null arguments.
 */
sealed class PublicationData private constructor(
    val defaultLayout: ContentDocumentLayout?,
    val hashSignature: String?,
    val pageProgressionDirection: PageProgressionDirection?,
    val preferredFlowMode: ContentDocumentFlowMode?,
    val preferredOrientation: PublicationOrientation?,
    val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior?,
    val spine: List<ContentDocumentData>?,
    val type: PublicationType?
) {
    /**
     * Fields are written in a fixed order: defaultLayout, hashSignature, pageProgressionDirection,
     * preferredFlowMode, preferredOrientation, preferredSyntheticSpreadBehavior, spine, type. Each
     * !! throws NullPointerException when its property is null, which happens after earlier fields
     * are already written. Callers must therefore only serialize instances whose properties are
     * all set.
     */
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaultLayout")
        defaultLayout!!.serialize(generator)


        generator.writeFieldName("hashSignature")
        generator.writeString(hashSignature)
        generator.writeFieldName("pageProgressionDirection")
        pageProgressionDirection!!.serialize(generator);

        generator.writeFieldName("preferredFlowMode")
        preferredFlowMode!!.serialize(generator);

        generator.writeFieldName("preferredOrientation")
        preferredOrientation!!.serialize(generator);


        generator.writeFieldName("preferredSyntheticSpreadBehavior")
        preferredSyntheticSpreadBehavior!!.serialize(generator);

        generator.writeFieldName("spine")
        // Each spine entry gets its own start and end object here, because serialize methods in
        // this code write fields only. An empty spine produces [].
        generator.writeStartArray();
        for (v in spine!!) {
            generator.writeStartObject();
            v.serialize(generator);
            generator.writeEndObject();
        }
        generator.writeEndArray();

        generator.writeFieldName("type")
        // The type is written as the enum's serializedName, and PublicationTypeLookup maps that
        // same string back to the enum.
        generator.writeString(type!!.serializedName)
    }

    // Placeholder with no values set.
    class PlaceholderData protected constructor() : PublicationData(
        defaultLayout = null,
        hashSignature = null,
        pageProgressionDirection = null,
        preferredFlowMode = null,
        preferredOrientation = null,
        preferredSyntheticSpreadBehavior = null,
        spine = null,
        type = null,
    )

    /**
     * The EPUB variant adds an optional cover URL and EPUB metadata, and always sets type to EPUB.
     */
    class EpubData internal constructor(
        defaultLayout: ContentDocumentLayout,
        hashSignature: String,
        pageProgressionDirection: PageProgressionDirection,
        preferredFlowMode: ContentDocumentFlowMode,
        preferredOrientation: PublicationOrientation,
        preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
        spine: List<ContentDocumentData>,
        val coverImageUrl: String?,
        val metadata: EpubMetadata
    ) : PublicationData(
        defaultLayout = defaultLayout,
        hashSignature = hashSignature,
        pageProgressionDirection = pageProgressionDirection,
        preferredFlowMode = preferredFlowMode,
        preferredOrientation = preferredOrientation,
        preferredSyntheticSpreadBehavior = preferredSyntheticSpreadBehavior,
        spine = spine,
        type = PublicationType.EPUB,
    ) {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (coverImageUrl != null) {
                generator.writeFieldName("coverImageUrl")
                generator.writeString(coverImageUrl)

            } else {
                // A missing cover is written as an explicit null field rather than left out,
                // because parse requires the coverImageUrl key to be present and only allows null
                // as its value.
                generator.writeNullField("coverImageUrl")
            }
            generator.writeFieldName("metadata")
            // The metadata is nested as its own object, and parse reads it back expecting the keys
            // all, identifierIndexes, languageIndexes, titleIndexes and uniqueIdentifier.
            generator.writeStartObject()
            metadata.serialize(generator)
            generator.writeEndObject()
        }
        companion object {

            /**
             * Properties are read in the order serialize writes them, and an IOException names the
             * first missing key. Extra keys, including type, are ignored, so the type always comes
             * from the class.
             */
            internal fun parse(node: ObjectNode): EpubData {
                val property_0 = node["defaultLayout"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'defaultLayout'")

                val parsed_0 = ContentDocumentLayout.parse(property_0)
                val property_1 = node["hashSignature"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'hashSignature'")

                // asText does not check the node kind: a number such as 42 becomes "42", so a hash
                // that is not a string is still accepted.
                val parsed_1 = property_1.asText()
                val property_2 = node["pageProgressionDirection"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'pageProgressionDirection'")

                val parsed_2 = PageProgressionDirection.parse(property_2)
                val property_3 = node["preferredFlowMode"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'preferredFlowMode'")

                val parsed_3 = ContentDocumentFlowMode.parse(property_3)
                val property_4 = node["preferredOrientation"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'preferredOrientation'")

                val parsed_4 = PublicationOrientation.parse(property_4)
                val property_5 = node["preferredSyntheticSpreadBehavior"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'preferredSyntheticSpreadBehavior'")

                val parsed_5 = SyntheticSpreadBehavior.parse(property_5)
                val property_6: JsonNode = node["spine"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'spine'")

                val parsed_6: MutableList<ContentDocumentData> = ArrayList<ContentDocumentData>()
                // Iterating a JsonNode visits array elements, so a spine that is not an array is
                // not rejected: an object yields its values and a scalar yields nothing. Each
                // element must be an object, or parsing fails with that element's text in the
                // message.
                for (item in property_6) {
                    parsed_6.add(
                        ContentDocumentData.parse(
                            item as? ObjectNode
                                ?: throw IOException(
                                    "JsonParser: Expected an object when parsing ContentDocumentData. Actual: " + item
                                )))
                }
                val property_7 = node["coverImageUrl"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'coverImageUrl'")

                // Only an explicit JSON null gives null; any other node is converted with asText.
                val parsed_7: String? = if (property_7.isNull) null else property_7.asText()
                val property_8 = node["metadata"]
                    ?: throw IOException("JsonParser: Property missing when parsing Epub: 'metadata'")

                // The nested metadata must be an object, so a null or an array here throws
                // IOException.
                val parsed_8 = property_8 as? ObjectNode
                    ?: throw IOException(
                        "JsonParser: Expected an object when parsing EpubPublicationMetadataData. Actual: " + property_8
                    )

                val property_8_1 = parsed_8["all"]
                    ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'all'")

                val parsed_8_1: MutableList<PublicationMetadataItem> = ArrayList<PublicationMetadataItem>()
                for (item in property_8_1) {
                    parsed_8_1.add(
                        PublicationMetadataItem.parse(
                            item as? ObjectNode
                                ?: throw IOException(
                                    "JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: " + item
                                )))
                }
                val property_8_2 = parsed_8["identifierIndexes"]
                    ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'identifierIndexes'")

                val parsed_8_2: MutableList<Int> = ArrayList<Int>()
                for (item in property_8_2) {
                    // asInt converts leniently: a numeric string such as "3" gives 3, and a value
                    // that cannot be converted gives 0 rather than an error. The two loops below
                    // behave the same way.
                    parsed_8_2.add(item.asInt())
                }
                val property_8_3 = parsed_8["languageIndexes"]
                    ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'languageIndexes'")

                val parsed_8_3: MutableList<Int> = ArrayList<Int>()
                for (item in property_8_3) {
                    parsed_8_3.add(item.asInt())
                }
                val property_8_4 = parsed_8["titleIndexes"]
                    ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'titleIndexes'")

                val parsed_8_4: MutableList<Int> = ArrayList<Int>()
                for (item in property_8_4) {
                    parsed_8_4.add(item.asInt())
                }
                val property_8_5 = parsed_8["uniqueIdentifier"]
                    ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'uniqueIdentifier'")

                // The uniqueIdentifier key must be present but may be null; a non-null value must
                // be an object.
                val parsed_8_5: PublicationMetadataItem? =
                    if (property_8_5.isNull) null else PublicationMetadataItem.parse(
                        property_8_5 as? ObjectNode
                            ?: throw IOException(
                                "JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: " + property_8_5
                            ))
                // Arguments are passed by position, and three of them share the type List<Int>.
                // Swapping them would still compile and silently mix the index lists.
                val parsed_8_all = EpubMetadata(
                    parsed_8_1,
                    parsed_8_2,
                    parsed_8_3,
                    parsed_8_4,
                    parsed_8_5
                )

                // The type is not passed here, so it becomes EPUB whatever the input says.
                return EpubData(
                    parsed_0,
                    parsed_1,
                    parsed_2,
                    parsed_3,
                    parsed_4,
                    parsed_5,
                    parsed_6,
                    parsed_7,
                    parsed_8_all
                )
            }

        }
    }

    /**
     * The PDF variant adds PdfMetadata and always sets type to PDF. Its arguments reach the base
     * by position, so their order must follow the base constructor.
     */
    class PdfData internal constructor(
        defaultLayout: ContentDocumentLayout,
        hashSignature: String,
        pageProgressionDirection: PageProgressionDirection,
        preferredFlowMode: ContentDocumentFlowMode,
        preferredOrientation: PublicationOrientation,
        preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
        spine: List<ContentDocumentData>,
        val metadata: PdfMetadata
    ) : PublicationData(
        defaultLayout,
        hashSignature,
        pageProgressionDirection,
        preferredFlowMode,
        preferredOrientation,
        preferredSyntheticSpreadBehavior,
        spine,
        PublicationType.PDF,
    ) {
        /**
         * Metadata is appended as a nested object after the shared fields, and no coverImageUrl
         * field is written.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("metadata")
            generator.writeStartObject()
            metadata.serialize(generator)
            generator.writeEndObject()
        }
    }
}
