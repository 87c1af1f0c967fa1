package com.telnetro.readingsystem.base

/**
 * The navigation items before, after and within a location.
 */
data class FetchNavigationItemReferencesResult(
    val itemsAfter: List<ReaderPublicationNavigationItemReference>,
    val itemsBefore: List<ReaderPublicationNavigationItemReference>,
    val itemsInRange: List<ReaderPublicationNavigationItemReference>
)
