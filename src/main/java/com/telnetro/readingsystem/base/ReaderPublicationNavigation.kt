/*
 * Declares the navigation contract and helpers that flatten it. buildNavigationItemsMap takes each
 * collection's top-level children and expands each one through getNavigationItems into a
 * parent-first list. It then keys every item by id. The deprecated aliases let code that uses the
 * older names keep compiling.
 */
package com.telnetro.readingsystem.base

/**
 * The navigation of a publication: its navigation collections and the items in them.
 */
interface ReaderPublicationNavigation {
    val navigationCollections: List<ReaderPublicationNavigationCollection>

    /**
     * Returns the item with the given id from any collection, or null.
     */
    fun getNavigationItemById(id: Int): ReaderPublicationNavigationItem?
}

/**
 * When two items share an id, associateBy keeps the later one in traversal order. Collections
 * without children add nothing, so an empty navigation gives an empty map.
 */
fun buildNavigationItemsMap(navigation: ReaderPublicationNavigation): Map<Int, ReaderPublicationNavigationItem> {
    return navigation.navigationCollections.flatMap {
        it.children.flatMap { navItem -> navItem.getNavigationItems() }
    }.associateBy { it.id }
}

/**
 * Recursive pre-order walk: for A with children B (which holds C) and D, the result is [A, B, C,
 * D]. A leaf returns a list holding only itself.
 */
fun ReaderPublicationNavigationItem.getNavigationItems(): List<ReaderPublicationNavigationItem> {
    val items: List<ReaderPublicationNavigationItem> = listOf(this)
    val childItems: List<ReaderPublicationNavigationItem> = this.children.flatMap { navItem ->
        navItem.getNavigationItems()
    }
    return items + childItems
}

@Deprecated(
    "Use the new ReaderPublicationNavigationCollection instead",
    ReplaceWith("ReaderPublicationNavigationCollection")
)
typealias ReaderPublicationNavigationCollectionData = ReaderPublicationNavigationCollection

@Deprecated(
    "Use the new ReaderPublicationNavigation instead", ReplaceWith("ReaderPublicationNavigation")
)
typealias ReaderPublicationNavigationData = ReaderPublicationNavigation

@Deprecated(
    "Use the new ReaderPublicationNavigationItem instead",
    ReplaceWith("ReaderPublicationNavigationItem")
)
typealias ReaderPublicationNavigationItemData = ReaderPublicationNavigationItem
