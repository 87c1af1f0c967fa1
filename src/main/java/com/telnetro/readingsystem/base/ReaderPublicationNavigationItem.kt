package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/** The navigation item model, representing a navigation item targeting a publication location. */
interface ReaderPublicationNavigationItem {
    fun getChildren(): List<ReaderPublicationNavigationItem>
    fun getHref(): String
    fun getId(): Int

    @Deprecated("Use the navigation item directly with methods that accepts locators instead. For example ReaderView.goTo(navigationItem), ContentPositionTimeline.fetchTimelinePosition(navigationItem), etc.\nIf you need the actual locator, use ReaderPublication.fetchContentLocation and then get the locator from there.")
    fun getLocator(): SimpleLocatorData
    /**
     * Nullable, unlike getId, so callers must handle an item that has no parent id.
     */
    fun getParentId(): Int?
    fun getTextContent(): String
    fun isTargetingReaderDocumentInSpine(): Boolean
}
