package app.reader

import app.publication.PublicationMetadataData

/**
 * Each selector copies data.all entries at the stored indexes into a new list, keeping index order
 * and duplicates. An out-of-range index throws.
 */
internal object PublicationItemSelector {
    @JvmStatic
    fun selectPrimaryItems(data: PublicationMetadataData): ArrayList<MetadataItem> {
        return data.identifierIndexes.mapTo(ArrayList()) { index -> data.all[index] }
    }

    @JvmStatic
    fun selectSecondaryItems(data: PublicationMetadataData): ArrayList<MetadataItem> {
        return data.languageIndexes.mapTo(ArrayList()) { index -> data.all[index] }
    }

    @JvmStatic
    fun selectTertiaryItems(data: PublicationMetadataData): ArrayList<MetadataItem> {
        return data.titleIndexes.mapTo(ArrayList()) { index -> data.all[index] }
    }
}
