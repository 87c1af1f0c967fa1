/*
 * Bundles what a publication load returns. PdfReaderPublicationImpl reads readerPublicationData
 * from it for its available timeline units.
 */
package app.reader

import app.publication.PublicationData
import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.readingsystem.base.ReaderPublicationData

data class PublicationLoadedResponse(
    val publicationId: Int,
    val resourceAccessId: ResourceIdentifier,
    val readerPublicationData: ReaderPublicationData,
    val publicationData: PublicationData,
    val encryptionEntries: List<XmlEncryptionEntry>
)
