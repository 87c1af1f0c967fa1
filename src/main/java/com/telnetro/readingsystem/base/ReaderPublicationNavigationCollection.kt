package com.telnetro.readingsystem.base

/**
 * A navigation collection of a publication, such as the table of contents or the page list.
 */
interface ReaderPublicationNavigationCollection {
    val children: List<ReaderPublicationNavigationItem>

    /**
     * The position of this collection among the publication's collections.
     */
    val index: Int

    val title: String?

    val type: NavigationCollectionType
}
