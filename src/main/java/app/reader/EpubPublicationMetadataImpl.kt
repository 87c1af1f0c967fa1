/*
 * Adapts EpubMetadata to the EpubPublicationMetadata interface. The full item list and the unique
 * identifier are taken directly from the source. Identifiers, languages and titles are picked by
 * PublicationItemSelector. Each selector call runs once, at construction, not on each read.
 */
package app.reader

import app.epub.EpubMetadata
import com.telnetro.readingsystem.base.EpubPublicationMetadata

/**
 * Exposes EPUB metadata data through the [EpubPublicationMetadata] interface.
 */
class EpubPublicationMetadataImpl(
    epubPublicationMetadataData: EpubMetadata,
) : EpubPublicationMetadata {

    override val all: List<com.telnetro.core.publication.base.PublicationMetadataItem> =
        epubPublicationMetadataData.all

    override val identifiers: List<com.telnetro.core.publication.base.PublicationMetadataItem> =
        PublicationItemSelector.selectPrimaryItems(epubPublicationMetadataData)

    override val languages: List<com.telnetro.core.publication.base.PublicationMetadataItem> =
        PublicationItemSelector.selectSecondaryItems(epubPublicationMetadataData)

    /**
     * Unlike the other members, this property can be reassigned. Reassigning it leaves the source
     * EpubMetadata unchanged.
     */
    override var uniqueIdentifier: com.telnetro.core.publication.base.PublicationMetadataItem? =
        epubPublicationMetadataData.uniqueIdentifier

    override val titles: List<com.telnetro.core.publication.base.PublicationMetadataItem> =
        PublicationItemSelector.selectTertiaryItems(epubPublicationMetadataData)
}
