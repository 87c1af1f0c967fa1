/*
 * PDF publication metadata: the lists go to the base class with the PDF_PUBLICATION_METADATA type.
 * serialize only delegates to the base, so the JSON has no fields beyond the shared ones.
 */
package app.pdf

import app.publication.PublicationMetadataData
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.PublicationMetadataType
import com.fasterxml.jackson.core.JsonGenerator

class PdfMetadata(all: List<PublicationMetadataItem>, identifierIndexes: List<Int>, languageIndexes: List<Int>, titleIndexes: List<Int>) : PublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes, PublicationMetadataType.PDF_PUBLICATION_METADATA) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
