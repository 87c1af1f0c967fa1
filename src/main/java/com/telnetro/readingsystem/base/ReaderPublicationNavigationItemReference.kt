/*
 * Binds a navigation item to its collection and a spine position, copying the collection index,
 * collection type and item id into properties.
 */
package com.telnetro.readingsystem.base

data class ReaderPublicationNavigationItemReference(
    val readerDocumentIndexInSpine: Int,
    val navigationItem: ReaderPublicationNavigationItem,
    val navigationCollection: ReaderPublicationNavigationCollection
) {

    /**
     * Body properties are read once at construction and are left out of the data class's equals,
     * hashCode and toString.
     */
    val collectionIndex = navigationCollection.index

    val collectionType = navigationCollection.type

    val navigationItemId = navigationItem.id

}

@Deprecated(
    "Use the new ReaderPublicationNavigationItemReference instead",
    ReplaceWith("ReaderPublicationNavigationItemReference")
)
typealias ReaderPublicationNavigationItemReferenceData = ReaderPublicationNavigationItemReference
