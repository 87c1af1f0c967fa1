/*
 * Resolves stored index lists of a PublicationMetadataData into the items they point to in its all
 * list, for identifiers, languages and titles. Each call returns a new ArrayList in index order,
 * and an index outside all throws IndexOutOfBoundsException.
 */
package app.reader

import app.publication.PublicationMetadataData
import com.telnetro.core.publication.base.PublicationMetadataItem

internal object PublicationItemSelector {
    @JvmStatic
    fun selectPrimaryItems(data: PublicationMetadataData): ArrayList<PublicationMetadataItem> {
        return data.identifierIndexes.mapTo(ArrayList()) { index -> data.all[index] }
    }

    @JvmStatic
    fun selectSecondaryItems(data: PublicationMetadataData): ArrayList<PublicationMetadataItem> {
        return data.languageIndexes.mapTo(ArrayList()) { index -> data.all[index] }
    }

    @JvmStatic
    fun selectTertiaryItems(data: PublicationMetadataData): ArrayList<PublicationMetadataItem> {
        return data.titleIndexes.mapTo(ArrayList()) { index -> data.all[index] }
    }
}
