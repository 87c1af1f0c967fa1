/*
 * Metadata holder that passes its lists straight to the base class and tags them with the
 * WP_PUBLICATION_METADATA type; it adds no fields of its own.
 */
package app.miledex

import app.publication.PublicationMetadataData
import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.PublicationMetadataType

class MileDexMetadata(all: List<PublicationMetadataItem>, identifierIndexes: List<Int>, languageIndexes: List<Int>, titleIndexes: List<Int>) : PublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes, PublicationMetadataType.WP_PUBLICATION_METADATA)
