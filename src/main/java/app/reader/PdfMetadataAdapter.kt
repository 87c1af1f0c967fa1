/*
 * Exposes a PdfMetadata as PdfPublicationMetadata, keeping its full item list and filling the
 * three typed lists through PublicationItemSelector during construction.
 */
package app.reader

import app.pdf.PdfMetadata
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.readingsystem.base.PdfPublicationMetadata

class PdfMetadataAdapter(pdfPublicationMetadataData: PdfMetadata) : PdfPublicationMetadata {
    override val all: List<PublicationMetadataItem> =
        pdfPublicationMetadataData.all
    /**
     * Identifiers, languages and titles take the primary, secondary and tertiary selections in
     * that order, so swapping these selector calls changes which list each property holds.
     */
    override val identifiers: ArrayList<PublicationMetadataItem> =
        PublicationItemSelector.selectPrimaryItems(pdfPublicationMetadataData)
    override val languages: ArrayList<PublicationMetadataItem> =
        PublicationItemSelector.selectSecondaryItems(pdfPublicationMetadataData)
    override val titles: ArrayList<PublicationMetadataItem> =
        PublicationItemSelector.selectTertiaryItems(pdfPublicationMetadataData)
}
