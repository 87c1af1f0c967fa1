/*
 * EPUB publication metadata. serialize writes the shared fields through the base class, then adds
 * a uniqueIdentifier field.
 */
package app.epub

import app.publication.PublicationMetadataData
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.PublicationMetadataType
import com.fasterxml.jackson.core.JsonGenerator

class EpubMetadata(all: List<PublicationMetadataItem>, identifierIndexes: List<Int>, languageIndexes: List<Int>, titleIndexes: List<Int>, val uniqueIdentifier: PublicationMetadataItem?) : PublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes, PublicationMetadataType.EPUB_PUBLICATION_METADATA) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

        if (uniqueIdentifier != null) {
            generator.writeFieldName("uniqueIdentifier")

            // The start and end calls wrap the item's own output in a nested object under
            // uniqueIdentifier.
            generator.writeStartObject()
            uniqueIdentifier.serialize(generator)
            generator.writeEndObject()
        }
        else {
            // Writing an explicit null keeps the uniqueIdentifier key present in the JSON even
            // when no identifier exists.
            generator.writeNullField("uniqueIdentifier")
        }
    }
}
