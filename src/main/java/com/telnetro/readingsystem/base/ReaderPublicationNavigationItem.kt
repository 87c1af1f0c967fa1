package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/** The navigation item model, representing a navigation item targeting a publication location. */
interface ReaderPublicationNavigationItem {
    val children: List<ReaderPublicationNavigationItem>
    val href: String?
    val id: Int

    @Deprecated("Use the navigation item directly with methods that accepts locators instead. For example ReaderView.goTo(navigationItem), ContentPositionTimeline.fetchTimelinePosition(navigationItem), etc.\nIf you need the actual locator, use ReaderPublication.fetchContentLocation and then get the locator from there.")
    val locator: SimpleLocatorData?
    /**
     * Nullable, unlike id, so callers must handle an item that has no parent id.
     */
    val parentId: Int?
    val textContent: String
    val isTargetingReaderDocumentInSpine: Boolean
}
