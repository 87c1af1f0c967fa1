/*
 * Builds the fixed starting state: nothing is visible or reported yet, so every navigation and
 * transform flag is false and positions, ranges and scroll state are null.
 */
package app.reader

import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewPageProgressionDirection
import com.telnetro.readingsystem.base.ReaderViewStateData

/**
 * The state a reader view starts from, before the web client reports its first state.
 */
object ReaderViewStateFactory {
    /**
     * All gesture types are allowed, and selection, responsive renderer selection and document
     * event handlers start enabled, with left-to-right page progression.
     */
    fun create() = ReaderViewStateData(
        activeGestureType = null,
        activeNavigationAction = null,
        activeTransform = null,
        allowedGestureTypes = ReaderViewGestureType.values().asList(),
        atEnd = false,
        atStart = false,
        canPerformGoTo = false,
        canPerformNext = false,
        canPerformPrevious = false,
        canTransform = false,
        contentSelectionEnabled = true,
        destroyed = false,
        offscreenContentRendering = false,
        pageProgressionDirection = ReaderViewPageProgressionDirection.LTR,
        readingPosition = null,
        responsiveRendererSelectionEnabled = true,
        scriptedContentDocumentEventHandlersEnabled = true,
        scrollState = null,
        visibleContentRendering = false,
        visiblePages = listOf(),
        visibleRange = null,
    )
}
