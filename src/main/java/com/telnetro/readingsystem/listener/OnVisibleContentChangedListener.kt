package com.telnetro.readingsystem.listener

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.VisiblePage

/**
 * The visible range may arrive as null, but the page list is never null and may be empty.
 */
interface OnVisibleContentChangedListener {

    /**
     * Called when the visible range has been updated.
     *
     * @param visibleRange The new visible range.
     */
    fun onVisibleRangeChanged(visibleRange: SimpleLocatorData?)

    /**
     * Called when the visible pages have changed.
     *
     * @param visiblePages The new visible pages.
     */
    fun onVisiblePagesChanged(visiblePages: List<VisiblePage>)
}
