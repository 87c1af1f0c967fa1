package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.PublicationMetadataItem

/**
 * Publication metadata with the identifier that marks an EPUB publication as unique.
 */
interface EpubPublicationMetadata : PublicationMetadata {
    /**
     * The item used to uniquely identify the publication.
     */
    var uniqueIdentifier: PublicationMetadataItem?
}
