/*
 * Declares what a reading view exposes: rendering and gesture settings, renderer and
 * annotation-layer management, navigation through goTo, goToStart, next, previous, scrollBy and
 * focusOnReadingPosition, and add/remove pairs for nineteen listener types. Many read-only state
 * properties, such as readingPosition, canPerformNext and activeGestureType, have a listener type
 * with a matching name. A caller can read the current value and also register for its changes.
 * Placeholder HTML for loading, load errors, empty pages, a missing active renderer and an expired
 * license grace period is supplied through separate setters.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Length
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnActiveGestureTypeChangedListener
import com.telnetro.readingsystem.listener.OnActiveRendererChangedListener
import com.telnetro.readingsystem.listener.OnActiveTransformChangedListener
import com.telnetro.readingsystem.listener.OnCanPerformNavigationChangedListener
import com.telnetro.readingsystem.listener.OnClipboardEventListener
import com.telnetro.readingsystem.listener.OnKeyboardEventListener
import com.telnetro.readingsystem.listener.OnMediaElementEventListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnNavigationIntentEventListener
import com.telnetro.readingsystem.listener.OnNavigationStateChangedListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.listener.OnPointerEventListener
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.listener.OnRendererScrollEventListener
import com.telnetro.readingsystem.listener.OnRendererScrollHeightChangedEventListener
import com.telnetro.readingsystem.listener.OnRenderingStateChangedListener
import com.telnetro.readingsystem.listener.OnSelectionChangedListener
import com.telnetro.readingsystem.listener.OnSwipeNavigationGestureProgressChangedListener
import com.telnetro.readingsystem.listener.OnVisibleContentChangedListener

/**
 * Most operations come in pairs: a callback form whose handlers default to empty lambdas, and a
 * suspend form that returns a TelnetroResult. Changing one form's parameters means changing its
 * partner to match.
 */
public interface ReaderView {
    public var scriptedContentDocumentEventHandlersEnabled: Boolean
    public var responsiveRendererSelectionEnabled: Boolean
    public var refreshOnResizeEnabled: Boolean
    /**
     * These two are declared val, unlike the three var switches above, so callers can read them
     * but cannot assign them through this interface.
     */
    public val offScreenContentRendering: Boolean
    public val visibleContentRendering: Boolean
    /**
     * Nullable, so every caller must handle null. OnPageProgressionTimelineEventListener is the
     * listener type named for this timeline.
     */
    public val pageProgressionTimeline: PageProgressionTimeline?
    public val scrollState: ReaderViewScrollStateData?

    public val pageProgressionDirection: ReaderViewPageProgressionDirection
    /**
     * Assignable and nullable. The renderers list has no setter, which leaves addRenderer and
     * removeRenderer as this interface's way to change it.
     */
    public var activeRenderer: Renderer?
    public val renderers: List<Renderer>
    /**
     * Declared non-null, so callers use it without a null check. OnActiveTransformChangedListener
     * is the listener type named for its changes.
     */
    public val transformManager: ReaderViewTransformManager
    /**
     * Null is a legal value. allowedGestureTypes is the assignable list of gesture types, and
     * OnActiveGestureTypeChangedListener is named for changes to this one.
     */
    public val activeGestureType: ReaderViewGestureType?
    public var allowedGestureTypes: List<ReaderViewGestureType>
    /**
     * Read-only flags. OnCanPerformNavigationChangedListener is the listener type named for them,
     * and canPerformGoTo near the end is the corresponding flag for goTo.
     */
    public val canPerformNext: Boolean
    public val canPerformPrevious: Boolean
    public val activeNavigationAction: NavigationAction?
    public val annotationLayers: List<ReaderViewAnnotationLayer>
    /**
     * The new layer is returned to the caller, who later passes that same object to
     * destroyAnnotationLayer. annotationLayers lists the layers.
     */
    public fun createAnnotationLayer(): ReaderViewAnnotationLayer
    public fun destroyAnnotationLayer(readerViewAnnotationLayer: ReaderViewAnnotationLayer)
    /**
     * Every side defaults to 0, so a partial call passes 0 for the rest. For example,
     * setMargins(top = 10) is the call setMargins(0, 10, 0, 0).
     */
    public fun setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0)
    public fun addCustomCss(css: String)

    @set:Deprecated("Setter is deprecated. Please use the new function setSyncMediaPlayer(SyncMediaPlayer, SyncMediaReaderViewSynchronizationMethod)")
    public var syncMediaPlayer: SyncMediaPlayer?

    public var contentSelectionEnabled: Boolean
    public fun clearContentSelection()
    /**
     * force defaults to false, so refresh() is the call refresh(false).
     */
    public fun refresh(force: Boolean = false)
    public var options: ReaderViewOptions
    /**
     * mediaQueryRule is optional, so addRenderer(renderer) is the call addRenderer(renderer,
     * null).
     */
    public fun addRenderer(
            renderer: Renderer,
            mediaQueryRule: String? = null
    )
    public fun removeRenderer(renderer: Renderer)

    /**
     * A caller that leaves onError at its default gets no failure signal from this call. One that
     * leaves onSuccess at its default gets no completion signal.
     */
    public fun goTo(
            locator: SimpleLocatorData,
            onSuccess: () -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )

    /**
     * This suspend form takes the same locator but reports the outcome in TelnetroResult<Unit>
     * instead of through callbacks.
     */
    public suspend fun goTo(
            locator: SimpleLocatorData
    ): TelnetroResult<Unit>

    /**
     * Adds a ReaderViewGotoOptions argument that has no default value, so it must be passed
     * explicitly. In all else this mirrors the overload above.
     */
    public fun goTo(
            locator: SimpleLocatorData,
            options: ReaderViewGotoOptions,
            onSuccess: () -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )

    public suspend fun goTo(
            locator: SimpleLocatorData,
            options: ReaderViewGotoOptions
    ): TelnetroResult<Unit>

    /**
     * Navigation-item targets mirror the four locator overloads: with and without
     * ReaderViewGotoOptions, each in callback and suspend form.
     */
    public fun goTo(
            navigationItem: ReaderPublicationNavigationItem,
            onSuccess: () -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )

    public suspend fun goTo(
            navigationItem: ReaderPublicationNavigationItem
    ): TelnetroResult<Unit>

    public suspend fun goTo(
            navigationItem: ReaderPublicationNavigationItem,
            options: ReaderViewGotoOptions
    ): TelnetroResult<Unit>

    public fun goTo(
            navigationItem: ReaderPublicationNavigationItem,
            options: ReaderViewGotoOptions,
            onSuccess: () -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )


    /**
     * Takes no target, unlike goTo. atStart is the property named for the matching state.
     */
    public fun goToStart(
            onSuccess: () -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )

    public suspend fun goToStart(): TelnetroResult<Unit>

    /**
     * onSuccess has no default here, unlike the other callback forms, so it must be supplied.
     * locator defaults to null, and options defaults to a new VisibleContentRectsOptions built on
     * each call.
     */
    @Deprecated(
            message = "Please use VisiblePage.fetchRectsForVisibleContent instead",
    )
    public fun fetchRectsForVisibleContent(
            visiblePage: VisiblePage,
            locator: SimpleLocatorData? = null,
            options: VisibleContentRectsOptions = VisibleContentRectsOptions(),
            onSuccess: (VisibleContentRectsResultData) -> Unit,
            onError: (TelnetroException) -> Unit = {},
    )

    /**
     * The result wraps a nullable VisibleContentRectsResultData, while the callback form's
     * onSuccess takes a non-null one. Only this form's type allows a success that carries no data.
     */
    @Deprecated(
            message = "Please use VisiblePage.fetchRectsForVisibleContent instead",
    )
    public suspend fun fetchRectsForVisibleContent(
            visiblePage: VisiblePage,
            locator: SimpleLocatorData? = null,
            options: VisibleContentRectsOptions = VisibleContentRectsOptions(),
    ): TelnetroResult<VisibleContentRectsResultData?>

    /**
     * There is one add/remove pair per listener type. Each method takes one specific listener
     * interface, so an object implementing several of them is registered once per interface.
     */
    public fun addOnMouseEventListener(listener: OnMouseEventListener)
    public fun removeOnMouseEventListener(listener: OnMouseEventListener)
    public fun addOnPointerEventListener(listener: OnPointerEventListener)
    public fun removeOnPointerEventListener(listener: OnPointerEventListener)
    public fun addOnClipboardEventListener(listener: OnClipboardEventListener)
    public fun removeOnClipboardEventListener(listener: OnClipboardEventListener)
    public fun addOnKeyboardEventListener(listener: OnKeyboardEventListener)
    public fun removeOnKeyboardEventListener(listener: OnKeyboardEventListener)
    public fun addOnSelectionChangedListener(listener: OnSelectionChangedListener)
    public fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener)
    public fun addOnRendererScrollEventListener(listener: OnRendererScrollEventListener)
    public fun removeOnRendererScrollEventListener(listener: OnRendererScrollEventListener)
    public fun addOnRendererScrollHeightChangedEventListener(listener: OnRendererScrollHeightChangedEventListener)
    public fun removeOnRendererScrollHeightChangedEventListener(listener: OnRendererScrollHeightChangedEventListener)
    public fun addOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener)
    public fun removeOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener)
    public fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener)
    public fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener)
    public fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener)
    public fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener)
    public fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener)
    public fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener)
    public fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener)
    public fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener)
    public fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener)
    public fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener)
    public fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener)
    public fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener)
    public fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener)
    public fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener)
    public fun addOnMediaElementEventListener(listener: OnMediaElementEventListener)
    public fun removeOnMediaElementEventListener(listener: OnMediaElementEventListener)
    public fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener)
    public fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener)
    public fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener)
    public fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener)
    public fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener)
    public fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener)

    /**
     * Each setter takes a raw HTML string for one display state. Only setContentOnLoadError also
     * takes the text for a retry button.
     */
    public fun setContentOnLoading(html: String)
    public fun setContentOnLoadError(html: String, retryButtonText: String)
    public fun setContentOnEmptyPage(html: String)
    public fun setContentOnActiveRendererMissing(html: String)
    public fun setContentOnLicenseGracePeriodExpired(html: String)

    /**
     * options has no default value, unlike the callbacks, so every call must pass a
     * FocusOnReadingPositionOptions.
     */
    public fun focusOnReadingPosition(
            options: FocusOnReadingPositionOptions,
            onSuccess: () -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )

    public suspend fun focusOnReadingPosition(
            options: FocusOnReadingPositionOptions,
    ): TelnetroResult<Unit>

    /**
     * Nullable, like readingPosition below. Both are SimpleLocatorData, the type goTo accepts, so
     * a non-null value read here can be passed straight to goTo(locator).
     */
    public val visibleRange: SimpleLocatorData?
    public fun scrollBy(
            length: Length,
            onSuccess: (Boolean) -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )

    /**
     * TelnetroResult<Boolean> carries the Boolean that the callback form hands to onSuccess. In
     * the callback form, the default onSuccess ignores that value.
     */
    public suspend fun scrollBy(
            length: Length,
    ): TelnetroResult<Boolean>

    /**
     * OnReadingPositionChangedListener is the listener type named for this property.
     */
    public val readingPosition: SimpleLocatorData?
    public val atStart: Boolean
    public val atEnd: Boolean
    /**
     * Assignable list. Unlike renderers, it is replaced whole by assignment rather than changed
     * through add/remove calls.
     */
    public var readerDocuments: List<ReaderDocument>
    /**
     * As with goTo, the default handlers discard both outcomes. canPerformNext is the flag named
     * for this step, and atEnd the matching edge.
     */
    public fun next(
            onSuccess: () -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )

    public suspend fun next(): TelnetroResult<Unit>
    /**
     * Mirrors next. canPerformPrevious is the flag named for this step, and atStart the matching
     * edge.
     */
    public fun previous(
            onSuccess: () -> Unit = {},
            onError: (TelnetroException) -> Unit = {},
    )

    public suspend fun previous(): TelnetroResult<Unit>
    /**
     * VisiblePage is the type the deprecated fetchRectsForVisibleContent takes, and its
     * deprecation message points to VisiblePage.fetchRectsForVisibleContent.
     */
    public val visiblePages: List<VisiblePage>
    public val canPerformGoTo: Boolean

    /**
     * Provides a Sync Media Player to this ReaderView.
     *
     * @param syncMediaPlayer The player to synchronize with, or null.
     * @param initialSyncMethod The synchronization method to start with; SYNC_MEDIA_SEEK when omitted.
     */
    public fun setSyncMediaPlayer(
        syncMediaPlayer: SyncMediaPlayer?,
        initialSyncMethod: SyncMediaReaderViewSynchronizationMethod =
            SyncMediaReaderViewSynchronizationMethod.SYNC_MEDIA_SEEK,
    )
}
