/*
 * Implements the reader view on the native side by turning each public call into a
 * ViewOutgoingNotification or ViewOutgoingRequest on viewChannel.bridgeInput, tagged with
 * viewChannel.channelId. In the other direction, incoming bridge events become state updates and
 * listener calls. After the init block registers this object with setInteractor, the on...
 * callbacks deliver state snapshots, visible pages, timeline data and input events. Navigation
 * comes as suspend methods that await a bridge request and return TelnetroResult, and as callback
 * overloads that run them through runBlockOnScope on this Main-dispatched scope. Renderers,
 * annotation layers, reader documents and the active renderer are tracked locally so they can be
 * checked before anything is sent.
 */
package app.reader

import app.channel.AnnotationLayerChannel
import app.channel.ReadingSystemEventListener
import app.channel.ViewBridge
import app.channel.request
import app.channel.send
import app.license.LicenseManager
import app.navigation.NavigationItem
import app.navigation.runBlockOnScope
import com.telnetro.core.base.Length
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.nativebridge.message.view.IdentifiableVisiblePage
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationAction
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewEngineEventData
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReaderViewPageProgressionDirection
import com.telnetro.readingsystem.base.ReaderViewScrollStateData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.telnetro.readingsystem.base.VisiblePage
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationNavigationItem
import com.telnetro.readingsystem.exception.toTelnetroException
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlin.coroutines.CoroutineContext

/**
 * The class implements CoroutineScope itself so that launch calls and runBlockOnScope can use this
 * object as their scope.
 */
class ReaderViewImpl(
    viewChannel: ViewBridge,
    annotationLayerChannel: AnnotationLayerChannel,
    ownerReadingSystemEngine: ReadingSystemEngine,
    /**
     * A reference to the LicenseManager instance
     **/
    private val licenseManager: LicenseManager
) :
    ReaderView,
    ReadingSystemEventListener, CoroutineScope {

    private val viewChannel: ViewBridge = viewChannel

    private val annotationLayerChannel: AnnotationLayerChannel = annotationLayerChannel

    /**
     * Reference to the readingSystemEngine instance
     * used to create this reader view
     */
    private val readingSystemEngine: ReadingSystemEngine = ownerReadingSystemEngine

    /**
     * This is the baseline onReaderViewStateChanged compares against. Its values decide which
     * callbacks the first real state update raises.
     */
    private var readerViewState: ReaderViewStateData =
        ReaderViewStateFactory.create()

    /**
     * Keys are renderer ids, and the map tells addRenderer and removeRenderer whether a renderer
     * belongs to this view. LinkedHashMap keeps insertion order, so renderers lists them in the
     * order they were added.
     */
    private val renderersById = LinkedHashMap<Int, Renderer>()

    /**
     * True while the web client picks the active renderer. onIntChanged only applies the client's
     * choices in this mode, and removeRenderer only clears the active renderer outside it. Any
     * accepted assignment to activeRenderer turns it off.
     */
    private var responsiveRendererSelection = true

    /**
     * Mapping between layerId and layer instance
     */
    private val annotationLayersById = HashMap<Int, AnnotationLayerImpl>()

    /**
     * A list of the listeners that will trigger when the active
     * renderer changes
     */
    private val activeRendererListeners = ArrayList<OnActiveRendererChangedListener>()
    /**
     * Each listener list is filled by its add method, which skips a listener already present by
     * equals, and emptied by its remove method. The matching on... callback notifies the listeners
     * in insertion order.
     */
    private val activeGestureListeners = ArrayList<OnActiveGestureTypeChangedListener>()
    private val readingPositionListeners = ArrayList<OnReadingPositionChangedListener>()
    private val mouseListeners = ArrayList<OnMouseEventListener>()
    private val pointerListeners = ArrayList<OnPointerEventListener>()
    private val pageProgressionListeners = ArrayList<OnPageProgressionTimelineEventListener>()
    private val selectionListeners = ArrayList<OnSelectionChangedListener>()
    private val navigationIntentListeners = ArrayList<OnNavigationIntentEventListener>()
    private val canPerformNavigationListeners = ArrayList<OnCanPerformNavigationChangedListener>()
    private val navigationStateListeners = ArrayList<OnNavigationStateChangedListener>()
    private val activeTransformListeners = ArrayList<OnActiveTransformChangedListener>()
    private val renderingStateListeners = ArrayList<OnRenderingStateChangedListener>()
    private val visibleContentListeners = ArrayList<OnVisibleContentChangedListener>()
    private val mediaElementListeners = ArrayList<OnMediaElementEventListener>()
    private val swipeProgressListeners = ArrayList<OnSwipeNavigationGestureProgressChangedListener>()
    private val keyboardListeners = ArrayList<OnKeyboardEventListener>()
    private val rendererScrollListeners = ArrayList<OnRendererScrollEventListener>()
    private val rendererScrollHeightListeners = ArrayList<OnRendererScrollHeightChangedEventListener>()
    private val clipboardListeners = ArrayList<OnClipboardEventListener>()

    init {
        // Makes this object the receiver of the channel's incoming view events. The on...
        // overrides below are called from there, not from the public API.
        this.viewChannel.setInteractor(this)
    }

    /**
     * ReaderViewOptions of this reader view. This and the three flags below mirror the view settings
     * to the bridge: initial values are never sent; only later assignments are.
     */
    override var options: ReaderViewOptions by ViewOptionsProperty(ReaderViewOptions())

    /**
     * beforeChange in RefreshOnResizeEnabledProperty returns false for an equal value, so such an
     * assignment is neither sent nor stored.
     */
    override var refreshOnResizeEnabled: Boolean by RefreshOnResizeEnabledProperty()

    /**
     * Written by the readerDocuments setter only after every check passes, so a rejected list
     * leaves the previous documents in place.
     */
    private var currentReaderDocuments: List<ReaderDocument> = listOf()

    /**
     * ContentSelectionEnabledProperty stores every assignment but sends one only when the value
     * differs from the previous one.
     */
    override var contentSelectionEnabled: Boolean by ContentSelectionEnabledProperty()

    /**
     * Follows the same rule as contentSelectionEnabled, using the
     * SetContentDocumentEventHandlersEnabled notification.
     */
    override var scriptedContentDocumentEventHandlersEnabled: Boolean by DocumentEventHandlersEnabledProperty()

    /**
     * Replaced as a whole by onVisiblePagesChanged. onVisiblePagesListChanged only updates the
     * bounding rectangles of the pages already in this list.
     */
    override var visiblePages: List<VisiblePage> = listOf()
        private set

    /**
     * Set from the event by onNavigationStarted and reset to null by onNavigationEnded, so it is
     * null whenever no started navigation is pending an end event.
     */
    override var activeNavigationAction: NavigationAction? = null
        private set

    /**
     * Null until the first onActiveGestureTypeChanged event, after which it holds that event's
     * newGestureType.
     */
    override var activeGestureType: ReaderViewGestureType? = null
        private set

    /**
     * Starts with every ReaderViewGestureType allowed. Every assignment is sent, even one equal to
     * the current list, and the field is written after the send.
     */
    override var allowedGestureTypes: List<ReaderViewGestureType> = ReaderViewGestureType.values().asList()
        set(value) {
            viewChannel.bridgeInput.send(
                notification = ViewOutgoingNotification.SetAllowedGestureTypes(value),
                channelId = this.viewChannel.channelId,
            )
            field = value
        }

    /**
     * Backing value for syncMediaPlayer; only setSyncMediaPlayer writes it.
     */
    private var currentSyncMediaPlayer: SyncMediaPlayer? = null

    /**
     * onReaderViewStateChanged keeps this up to date with each new state, and the same instance is
     * exposed as transformManager.
     */
    private val transformState: ViewTransformManager

    /**
     * Null until a renderer is chosen, either by the activeRenderer setter or by onIntChanged
     * under responsive selection.
     */
    private var currentActiveRenderer: Renderer? = null

    /**
     * The public transform manager state instance
     */
    override val transformManager: ViewTransformManager

    /**
     * Null before the first timeline, and again from onDoubleChanged until
     * onPageProgressionTimelineChanged builds a new one. Range updates are dropped while it is
     * null.
     */
    private var pageProgressionTimelineAdapter: PageTimelineAdapter? = null

    /**
     * transformManager and transformState are the same instance, which onReaderViewStateChanged
     * keeps updated.
     */
    init {
        // Seeds the transform manager from the baseline readerViewState, which is already
        // initialized above, and passes it the view channel.
        this.transformState = ViewTransformManager(
            this.readerViewState.canTransform,
            this.readerViewState.activeTransform,
            this.viewChannel
        )
        this.transformManager = this.transformState
    }

    /**
     * The context holds only Dispatchers.Main, so every launch here runs on the main thread and is
     * not a child of any Job owned by this view.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun onActiveGestureTypeChanged(activeGestureEvent: ActiveGestureTypeChangedEngineEventData) {
        // The new gesture is stored before listeners run, so activeGestureType already returns it
        // inside their callbacks.
        val newGesture = activeGestureEvent.newGestureType
        this.activeGestureType = newGesture
        for (gestureListener in this.activeGestureListeners) {
            gestureListener.onActiveGestureTypeChanged(activeGestureEvent)
        }
    }

    /**
     * Sends custom css to the web client.
     * @param css Custom css
     */
    override fun addCustomCss(css: String) {
        // Each call sends the CSS again; nothing is stored or deduplicated here.
        val messenger = this.viewChannel.bridgeInput
        messenger.send(
            notification = ViewOutgoingNotification.AddCustomCss(css),
            channelId = this.viewChannel.channelId,
        )
    }

    /**
     * Adds an OnActiveGestureTypeChangedListener.
     * @param listener A listener that fires when the active gesture changes
     */
    override fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) {
        if (!this.activeGestureListeners.contains(listener)) {
            this.activeGestureListeners.add(listener)
        }
    }

    /**
     * Adds an OnActiveRendererChangedListener
     * @param listener - A function listening for changes in the active renderer
     **/
    override fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) {
        if (!this.activeRendererListeners.contains(listener)) {
            this.activeRendererListeners.add(listener)
        }
    }

    override fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) {
        if (!this.activeTransformListeners.contains(listener)) {
            this.activeTransformListeners.add(listener)
        }
    }

    override fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) {
        if (!this.canPerformNavigationListeners.contains(listener)) {
            this.canPerformNavigationListeners.add(listener)
        }
    }

    override fun addOnClipboardEventListener(listener: OnClipboardEventListener) {
        if (!this.clipboardListeners.contains(listener)) {
            this.clipboardListeners.add(listener)
        }
    }

    override fun addOnKeyboardEventListener(listener: OnKeyboardEventListener) {
        if (!this.keyboardListeners.contains(listener)) {
            this.keyboardListeners.add(listener)
        }
    }

    override fun addOnMediaElementEventListener(listener: OnMediaElementEventListener) {
        if (!this.mediaElementListeners.contains(listener)) {
            this.mediaElementListeners.add(listener)
        }
    }

    override fun addOnMouseEventListener(listener: OnMouseEventListener) {
        if (!this.mouseListeners.contains(listener)) {
            this.mouseListeners.add(listener)
        }
    }

    /**
     * Adds an OnNavigationIntentEventListener
     *
     * While no listener is added, internal navigation intents are
     * handled by the reader view itself.
     *
     * @param listener An OnNavigationIntentEventListener
     */
    override fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) {
        if (!this.navigationIntentListeners.contains(listener)) {
            this.navigationIntentListeners.add(listener)
        }
    }

    override fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) {
        if (!this.navigationStateListeners.contains(listener)) {
            this.navigationStateListeners.add(listener)
        }
    }

    override fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) {
        if (!this.pageProgressionListeners.contains(listener)) {
            this.pageProgressionListeners.add(listener)
        }
    }

    override fun addOnPointerEventListener(listener: OnPointerEventListener) {
        if (!this.pointerListeners.contains(listener)) {
            this.pointerListeners.add(listener)
        }
    }

    /**
     * Adds an OnReadingPositionChangedListener.
     * The listeners receives the new reading position locator.
     * @param listener An OnReadingPositionChangedListener
     */
    override fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) {
        if (!this.readingPositionListeners.contains(listener)) {
            this.readingPositionListeners.add(listener)
        }
    }

    override fun addOnRendererScrollEventListener(listener: OnRendererScrollEventListener) {
        if (!this.rendererScrollListeners.contains(listener)) {
            this.rendererScrollListeners.add(listener)
        }
    }

    override fun addOnRendererScrollHeightChangedEventListener(listener: OnRendererScrollHeightChangedEventListener) {
        if (!this.rendererScrollHeightListeners.contains(listener)) {
            this.rendererScrollHeightListeners.add(listener)
        }
    }

    override fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) {
        if (!this.renderingStateListeners.contains(listener)) {
            this.renderingStateListeners.add(listener)
        }
    }

    override fun addOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        if (!this.selectionListeners.contains(listener)) {
            this.selectionListeners.add(listener)
        }
    }


    override fun addOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener) {
        if (!this.swipeProgressListeners.contains(listener)) {
            this.swipeProgressListeners.add(listener)
        }
    }

    override fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) {
        if (!this.visibleContentListeners.contains(listener)) {
            this.visibleContentListeners.add(listener)
        }
    }

    /**
     * Adds a renderer to the reader view
     *
     * @param renderer - The renderer to add to the reader view
     * @param chapterLevelLocator - Optional value passed on with the renderer
     */
    override fun addRenderer(renderer: Renderer, chapterLevelLocator: String?) {
        // A renderer whose id is already known returns quietly. This check comes before the
        // onOptionsSet test, so adding the same renderer to this view again is not an error, while
        // one bound to another view throws.
        if (this.renderersById.containsKey(renderer.id)) {
            return
        }

        /*
         * A renderer with an onOptionsSet lambda is already
         * bound to a ReaderView instance.
         * If so throw an error and do nothing else.
         */
        if (renderer.onOptionsSet != null) {
            throw IllegalArgumentException("Renderer was already added to ReaderView!")
        }

        // Tell web client rendering instance to add a new renderer
        this.viewChannel.bridgeInput.send(
            notification = ViewOutgoingNotification.AddRenderer(renderer.configuration, chapterLevelLocator),
            channelId = this.viewChannel.channelId,
        )

        // Add renderer to list of know renderers
        this.renderersById[renderer.id] = renderer

        // Bind renderers onOptionsSet lambda trigger
        //  - Forwards the new renderer options to the web client
        renderer.onOptionsSet = { options ->
            this.viewChannel.bridgeInput.send(
                notification = ViewOutgoingNotification.SetRendererOptions(options),
                channelId = this.viewChannel.channelId,
            )
        }
    }

    /**
     * Creates a new annotation layer
     */
    override fun createAnnotationLayer(): ReaderViewAnnotationLayer {
        // Constructing the layer takes its layerId from ZoomLevelState and advances that state by
        // one, so each layer made here gets the next id.
        val layer = AnnotationLayerImpl(this.annotationLayerChannel)
        // The web-side layer is created through the view channel, while the layer itself later
        // sends over annotationLayerChannel.
        this.viewChannel.bridgeInput.send(
            notification = ViewOutgoingNotification.CreateAnnotationLayer(layer.layerId),
            channelId = this.viewChannel.channelId,
        )
        this.annotationLayersById[layer.layerId] = layer
        // Registers the layer under its id in the annotation channel's handlers, where it is
        // stored as a MouseEventHandler for that id. destroyAnnotationLayer removes this entry
        // again.
        this.annotationLayerChannel.handlers[layer.layerId] = layer
        return layer
    }

    /**
     * Destroys the annotation layer.
     * @param readerViewAnnotationLayer Layer to destroy.
     */
    override fun destroyAnnotationLayer(readerViewAnnotationLayer: ReaderViewAnnotationLayer) {
        // A layer that is already destroyed is ignored, even one from another view. A live layer
        // must be an AnnotationLayerImpl registered in this view's map; otherwise the call falls
        // through to the exception.
        if (readerViewAnnotationLayer.destroyed) {
            return
        }
        if (readerViewAnnotationLayer is AnnotationLayerImpl) {
            if (this.annotationLayersById.containsKey(readerViewAnnotationLayer.layerId)) {
                this.annotationLayersById.remove(readerViewAnnotationLayer.layerId)

                // The web-side layer is destroyed through the view channel, mirroring
                // CreateAnnotationLayer in createAnnotationLayer.
                this.viewChannel.bridgeInput.send(
                    notification = ViewOutgoingNotification.DestroyAnnotationLayer(readerViewAnnotationLayer.layerId),
                    channelId = this.viewChannel.channelId,
                )


                if (this.annotationLayerChannel.handlers.containsKey(readerViewAnnotationLayer.layerId)) {
                    this.annotationLayerChannel.handlers.remove(readerViewAnnotationLayer.layerId)
                }
                // These two calls run before destroyed is set because both return early on a
                // destroyed layer. The first sends SetVisible(false) if the layer was visible; the
                // second sends DestroyAllViewAnnotations and reports annotations that were in
                // view.
                readerViewAnnotationLayer.visible = false
                readerViewAnnotationLayer.destroyAllAnnotations()

                // From here on the layer's setters send nothing and its create methods throw
                // ViewAnnotationLayerDestroyedException.
                readerViewAnnotationLayer.destroyed = true
                return
            }
        }

        throw IllegalArgumentException("This annotation layer was not created using this ReaderView instance!")
    }

    /**
     * Every failure, including one thrown while building or awaiting the request, is returned as
     * TelnetroResult.Error rather than thrown. The other suspend navigation methods follow the
     * same rule.
     */
    override suspend fun focusOnReadingPosition(options: FocusOnReadingPositionOptions): TelnetroResult<Unit> {
        try {
            val focusRequest = viewChannel.bridgeInput.request(
                request = ViewOutgoingRequest.FocusOnReadingPosition(options),
                channelId = this.viewChannel.channelId,
            )

            // Success is returned only after the awaited reply arrives, and the reply's value is
            // discarded because the result type is Unit.
            focusRequest.await()
            return TelnetroResult.Success(Unit)
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }
    }

    override suspend fun goTo(data: SimpleLocatorData, options: ReaderViewGotoOptions): TelnetroResult<Unit> {
        try {
            // The locator is wrapped as a WebClientLocation.Locator and the caller's options are
            // passed through unchanged, unlike goTo(data), which always sends default
            // ReaderViewGotoOptions.
            val action = WebClientLocation.Locator(data)
            val goToRequest = this.viewChannel.bridgeInput.request(
                request = ViewOutgoingRequest.GoTo(
                    location = action,
                    options = options,
                ),
                channelId = this.viewChannel.channelId,
            )
            goToRequest.await()
            return TelnetroResult.Success(Unit)
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }
    }

    override suspend fun goToStart(): TelnetroResult<Unit> {
        try {
            val goToStartRequest = this.viewChannel.bridgeInput.request(
                request = ViewOutgoingRequest.GoToStart(),
                channelId = this.viewChannel.channelId,
            )
            goToStartRequest.await()
            return TelnetroResult.Success(Unit)
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }
    }

    override suspend fun next(): TelnetroResult<Unit> {
        try {
            val nextRequest = this.viewChannel.bridgeInput.request(
                request = ViewOutgoingRequest.Next(),
                channelId = this.viewChannel.channelId,
            )
            nextRequest.await()
            return TelnetroResult.Success(Unit)
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }
    }

    override fun onNavigationEnded(navigationEndedEvent: NavigationEndedEngineEventData) {
        // Cleared before listeners run, so activeNavigationAction is already null inside their
        // onNavigationEnded callbacks.
        this.activeNavigationAction = null
        for (navigationStateListener in this.navigationStateListeners) {
            navigationStateListener.onNavigationEnded(navigationEndedEvent)
        }
    }

    override fun onNavigationIntent(navigationIntentEvent: NavigationIntentEngineEventData) {
        // Attached listeners take over completely, and the view then does no navigation of its
        // own, even for internal intents. With no listeners, only internal intents are followed
        // and external ones are ignored.
        if (this.navigationIntentListeners.isNotEmpty()) {
            // Listeners are attached. Notify all listeners and let the developer
            // decide how to handle the event.
            for (listener in this.navigationIntentListeners) {
                listener.onNavigationIntent(navigationIntentEvent)
            }
        } else if (navigationIntentEvent.internalNavigation) {
            // Handle default behavior for internal navigation intents.
            launch {
                try {
                // The default handling goes to the intent's locator with default
                // ReaderViewGotoOptions in a launched coroutine, so this callback returns before
                // the request completes.
                val request = this@ReaderViewImpl.viewChannel.bridgeInput.request(
                    request = ViewOutgoingRequest.GoTo(
                        location = WebClientLocation.Locator(navigationIntentEvent.locator),
                        options = ReaderViewGotoOptions()
                    ),
                    channelId = this@ReaderViewImpl.viewChannel.channelId,
                )
                request.await()
                } catch (error: Throwable) {
                    // Default navigation has no caller to report to, so a rejected request is dropped.
                }
            }
        }

    }

    override fun onNavigationStarted(navigationStartedEvent: NavigationStartedEngineEventData) {
        // Stored before listeners run, so activeNavigationAction already holds the started
        // navigation inside their callbacks.
        this.activeNavigationAction = navigationStartedEvent.navigationAction
        for (navigationStateListener in this.navigationStateListeners) {
            navigationStateListener.onNavigationStarted(navigationStartedEvent)
        }
    }

    /**
     * Called when the reading position changes.
     *
     * Verifies the hashSignature of the first document's source publication
     * with the license manager on every reading position change.
     *
     * @param readingPosition reading position locator
     */
    override fun onReadingPositionChanged(readingPosition: SimpleLocatorData) {
        // Verification runs in a coroutine launched on Dispatchers.Main, so the listeners below
        // are called without waiting for it. readerDocuments is read when the coroutine runs, not
        // when this callback is entered.
        launch {
            // The ?. chain yields null when there are no documents or any link on the way is null,
            // and then no session check happens.
            val hashSignature = readerDocuments.firstOrNull()?.readerPublication?.sourcePublication?.hashSignature
            if (hashSignature != null) {
                licenseManager.verifySession(hashSignature)
            }
        }

        // Only listeners are notified here. The readingPosition property reads the cached
        // readerViewState, which changes only in onReaderViewStateChanged.
        for (listener in readingPositionListeners) {
            listener.onReadingPositionChanged(readingPosition)
        }
    }

    override fun onVisiblePagesChanged(visiblePages: List<IdentifiableVisiblePage>) {


        // Each incoming page becomes a VisiblePageImpl built from its visiblePageData, with the
        // page id passed as channelId together with this view channel. Only such objects ever
        // enter visiblePages, which lets onVisiblePagesListChanged cast them back.
        val transformedList = visiblePages.map { identifiablePage ->
            val visiblePage = identifiablePage.visiblePageData
            VisiblePageImpl(
                boundingClientRect = visiblePage.boundingClientRect,
                pageSpreadSlot = visiblePage.pageSpreadSlot,
                rangeLocator = visiblePage.rangeLocator,
                readerDocumentIndexInSpine = visiblePage.readerDocumentIndexInSpine,
                startLocator = visiblePage.startLocator,
                channelId = identifiablePage.id,
                viewChannel = this.viewChannel
            )
        }

        // The list is replaced before listeners are notified, so the list they receive is the one
        // visiblePages returns.
        this.visiblePages = transformedList

        for (listener in visibleContentListeners) {
            listener.onVisiblePagesChanged(this.visiblePages)
        }
    }

    override suspend fun previous(): TelnetroResult<Unit> {
        try {
            val previousRequest = viewChannel.bridgeInput.request(
                request = ViewOutgoingRequest.Previous(),
                channelId = this.viewChannel.channelId,
            )
            previousRequest.await()
            return TelnetroResult.Success(Unit)
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }
    }

    /**
     * Removes an OnActiveGestureTypeChangedListener from this reader view instance
     * @param listener A listener that fires when the active gesture changes
     * @see OnActiveGestureTypeChangedListener
     */
    override fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) {
        this.activeGestureListeners.remove(listener)
    }

    /**
     * Removes an OnActiveRendererChangedListener
     * @param listener - A function listening for changes in the active renderer
     **/
    override fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) {
        this.activeRendererListeners.remove(listener)
    }

    override fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) {
        this.activeTransformListeners.remove(listener)
    }

    override fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) {
        this.canPerformNavigationListeners.remove(listener)
    }

    override fun removeOnClipboardEventListener(listener: OnClipboardEventListener) {
        this.clipboardListeners.remove(listener)
    }

    override fun removeOnKeyboardEventListener(listener: OnKeyboardEventListener) {
        this.keyboardListeners.remove(listener)
    }

    override fun removeOnMediaElementEventListener(listener: OnMediaElementEventListener) {
        this.mediaElementListeners.remove(listener)
    }

    override fun removeOnMouseEventListener(listener: OnMouseEventListener) {
        this.mouseListeners.remove(listener)
    }

    override fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) {
        this.navigationIntentListeners.remove(listener)
    }

    /**
     * Remove a OnNavigationStateChangedListener
     *
     * @param listener Listener to remove.
     */
    override fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) {
        this.navigationStateListeners.remove(listener)
    }

    /**
     * Removes a OnPageProgressionTimelineEventListener
     * @param listener - A listener that fires when the page progression timeline events take place
     **/
    override fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) {
        this.pageProgressionListeners.remove(listener)
    }

    /**
     * Removes a OnPointerEventListener
     * @param listener - A function listening for pointer events
     **/
    override fun removeOnPointerEventListener(listener: OnPointerEventListener) {
        this.pointerListeners.remove(listener)
    }

    /**
     * Removes an OnReadingPositionChangedListener.
     *
     * @param listener The listener to remove. Must be the same as used at assignment
     */
    override fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) {
        this.readingPositionListeners.remove(listener)
    }

    override fun removeOnRendererScrollEventListener(listener: OnRendererScrollEventListener) {
        this.rendererScrollListeners.remove(listener)
    }

    override fun removeOnRendererScrollHeightChangedEventListener(listener: OnRendererScrollHeightChangedEventListener) {
        this.rendererScrollHeightListeners.remove(listener)
    }

    override fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) {
        this.renderingStateListeners.remove(listener)
    }

    override fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        this.selectionListeners.remove(listener)
    }

    override fun removeOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener) {
        this.swipeProgressListeners.remove(listener)
    }

    override fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) {
        this.visibleContentListeners.remove(listener)
    }

    /**
     *  Removes an existing renderer from the reader view
     */
    override fun removeRenderer(renderer: Renderer) {
        // Only a renderer registered here is removed. One that is unknown but bound to some view
        // throws, and one that is unknown and unbound is ignored.
        if (this.renderersById.containsKey(renderer.id)) {

            this.renderersById.remove(renderer.id)

            // Unbinding lets the renderer be added to a view again, since addRenderer rejects a
            // bound renderer.
            renderer.onOptionsSet = null

            // Remove renderer from web rendering engine
            viewChannel.bridgeInput.send(
                notification = ViewOutgoingNotification.RemoveRenderer(renderer.id),
                channelId = this.viewChannel.channelId,
            )

            // Under manual selection, removing the active renderer leaves the view with none, and
            // listeners get (removed renderer, null). Under responsive selection the active
            // renderer is left unchanged here and only changes when onIntChanged reports a new
            // one.
            if (!this.responsiveRendererSelection) {
                val existingActiveRenderer = this.currentActiveRenderer
                if (existingActiveRenderer != null && existingActiveRenderer.id == renderer.id) {
                    this.currentActiveRenderer = null
                    for (listener in this.activeRendererListeners) {
                        listener.onActiveRendererChanged(renderer, null)
                    }
                }
            }
        } else if (renderer.onOptionsSet != null) {
            throw IllegalArgumentException("Renderer was already added to different ReaderView!")
        }
    }

    override suspend fun scrollBy(length: Length): TelnetroResult<Boolean> {
        try {
            // The channel's scrollBy reply is cast to ViewIncomingResponse.ScrollBy. A reply of
            // another type throws ClassCastException, which the catch turns into an Error result
            // like any other failure.
            val incomingNotification = this.viewChannel.scrollBy(length) as ViewIncomingResponse.ScrollBy
            // The reply's didScroll flag becomes the Success value, either true or false.
            return TelnetroResult.Success(incomingNotification.didScroll)
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }
    }

    /**
     * ReaderDocument instances that make up the current visible content
     */
    override var readerDocuments: List<ReaderDocument>
        get() = this.currentReaderDocuments
        set(newReaderDocuments) {
            // Do not allow loading non renderable content in the reader view
            if (newReaderDocuments.isNotEmpty()) {
                // Every document must be renderable, and the first one that is not aborts the
                // assignment before anything is stored or sent.
                for (document in newReaderDocuments) {
                    if (!document.renderable) {
                        throw TelnetroException("Cannot load readerDocuments which are not renderable into the ReaderView.")
                    }
                }
            }

            // Check validity of the given readerDocuments instances
            // These are not allowed to be from other readingSystemEngine instances
            // Ensure that each reader document is part of this readingSystemEngine
            // instance and not a different one.
            val engineReaderPublications = this.readingSystemEngine.getReaderPublications()
            val readerPublications = newReaderDocuments.map { it.readerPublication }
            // containsAll compares with equals, so each document's publication must be among the
            // engine's current publications. An empty list passes this check trivially.
            if (!engineReaderPublications.containsAll(readerPublications)) {
                throw TelnetroException("Cannot load readerDocuments from another ReadingSystemEngine instance.")
            }

            // All documents must also share one publication instance, because the check uses !==,
            // which compares identity, against the first document's publication.
            if (newReaderDocuments.isNotEmpty()) {
                val containerPublication = newReaderDocuments.first().readerPublication
                for (doc in newReaderDocuments.drop(1)) {
                    if (doc.readerPublication !== containerPublication) {
                        throw TelnetroException("It's currently not possible to load reader documents from multiple publication sources.")
                    }
                }
            }

            // Ensure that the readerDocuments follow the same order as the publication spine
            for (index in 0..(newReaderDocuments.size - 2)) {
                // Adjacent pairs must have strictly increasing indexInSpine. For spine indexes 2,
                // 5, 7 the list passes, while for 2, 5, 5 the pair starting at index 1 fails
                // because 5 >= 5. With zero or one document the range 0..(size - 2) is empty and
                // the loop does not run.
                val thisDocument = newReaderDocuments[index]
                val nextDocument = newReaderDocuments[index + 1]

                if (thisDocument.indexInSpine >= nextDocument.indexInSpine) {
                    throw TelnetroException("Invalid ReaderDocument order. ReaderDocument list must follow the same order as the publication spine.")
                }
            }

            // Stored only after all checks pass. The same list, possibly empty, is then sent as
            // publicationId and indexInSpine pairs.
            this.currentReaderDocuments = newReaderDocuments

            // Each document is cast to ReaderDocumentImpl to read its publicationId and the
            // indexInSpine held in readerDocumentData.
            val messageDocumentIndexes = newReaderDocuments.map { document ->
                val documentImplementation = document as ReaderDocumentImpl
                ReaderPublicationDocumentIndexes(
                    publicationId = documentImplementation.publicationId,
                    indexInSpine = documentImplementation.readerDocumentData.indexInSpine,
                )
            }
            viewChannel.bridgeInput.send(
                notification = ViewOutgoingNotification.SetReaderDocuments(messageDocumentIndexes),
                channelId = this.viewChannel.channelId,
            )
        }

    /**
     * Returns a copied list of the registered layers. Destroyed layers are absent because
     * destroyAnnotationLayer removes them from the map first.
     */
    override val annotationLayers: List<ReaderViewAnnotationLayer>
        get() = this.annotationLayersById.values.toList()

    /**
     * Read from the latest readerViewState snapshot, and null whenever that snapshot carries no
     * scroll state.
     */
    override val scrollState: ReaderViewScrollStateData?
        get() = this.readerViewState.scrollState

    /**
     * The currently active renderer instance.
     */
    override var activeRenderer: Renderer?
        get() = this.currentActiveRenderer
        set(value) {
            // A non-null renderer must have been added with addRenderer. null is allowed and means
            // no active renderer.
            if (value != null) {
                if (!this.renderersById.containsKey(value.id)) {
                    throw IllegalArgumentException("New renderer was not added to the this reader view instance!")
                }
            }

            // Any accepted assignment, including one equal to the current renderer, switches off
            // responsive selection before the equality check runs.
            this.responsiveRendererSelection = false

            val existingActiveRenderer = this.currentActiveRenderer
            // Renderers are compared by id, so assigning null over null, or the same id again,
            // sends nothing and notifies nobody.
            if (existingActiveRenderer?.id == value?.id) {
                return
            } else {
                // Tell web client rendering instance which renderer is active
                this.viewChannel.bridgeInput.send(
                    notification = ViewOutgoingNotification.SetActiveRenderer(value?.id),
                    channelId = this.viewChannel.channelId,
                )

                // Listeners get (previous, new) before currentActiveRenderer is updated, so
                // reading activeRenderer inside a callback still returns the previous renderer.
                for (activeRendererListener in this.activeRendererListeners) {
                    activeRendererListener.onActiveRendererChanged(this.currentActiveRenderer, value)
                }

                this.currentActiveRenderer = value
            }
        }

    override var responsiveRendererSelectionEnabled: Boolean
        get() = this.responsiveRendererSelection
        set(value) {
            // Assigning the current value returns without sending anything.
            if (this.responsiveRendererSelection == value) {
                return
            }

            // Turning it on hands the choice to the web client via SetResponsive. Turning it off
            // pins whichever renderer is active now by sending its id, or null if there is none.
            if (value == true) {
                // Choose the active renderer from responsive selection
                viewChannel.bridgeInput.send(
                    notification = ViewOutgoingNotification.SetResponsive(),
                    channelId = this.viewChannel.channelId,
                )
            } else {
                // Keep the current active renderer
                val activeRenderer = this.currentActiveRenderer
                viewChannel.bridgeInput.send(
                    notification = ViewOutgoingNotification.SetActiveRenderer(activeRenderer?.id),
                    channelId = this.viewChannel.channelId,
                )
            }

            // Stored after the message is sent. onIntChanged checks this flag to decide whether to
            // follow the web client's renderer choices.
            this.responsiveRendererSelection = value
        }

    /**
     * This and visibleContentRendering read the cached state flags whose transitions drive the
     * rendering-state listeners in onReaderViewStateChanged.
     */
    override val offScreenContentRendering: Boolean
        get() = this.readerViewState.offscreenContentRendering

    override val visibleContentRendering: Boolean
        get() = this.readerViewState.visibleContentRendering

    /**
     * A copy of the registered renderers, in the order they were added.
     */
    override val renderers: List<Renderer>
        get() = this.renderersById.values.toList()


    /**
     * The !! makes this throw NullPointerException while the cached state has no
     * pageProgressionDirection.
     */
    override val pageProgressionDirection: ReaderViewPageProgressionDirection
        get() = this.readerViewState.pageProgressionDirection!!

    /**
     * If we are displaying the start of the publication
     */
    override val atStart: Boolean
        get() = this.readerViewState.atStart

    /**
     * If we are displaying the end of the publication
     */
    override val atEnd: Boolean
        get() = this.readerViewState.atEnd

    /**
     * Null before the first timeline and during a recalculation started by onDoubleChanged.
     */
    override val pageProgressionTimeline: PageProgressionTimeline?
        get() = this.pageProgressionTimelineAdapter

    /*
     * The current reading position
     */
    override val readingPosition: SimpleLocatorData?
        get() = this.readerViewState.readingPosition

    /**
     * The locator describing the visible content
     */
    override val visibleRange: SimpleLocatorData?
        get() = this.readerViewState.visibleRange

    /**
     * If the current state of the view allows scrolling
     * to a location by locator (goTo)
     */
    override val canPerformGoTo: Boolean
        get() = this.readerViewState.canPerformGoTo

    /**
     * If the current state of the view allows scrolling
     * to the next part of the publication
     */
    override val canPerformNext: Boolean
        get() = this.readerViewState.canPerformNext

    /**
     * If the current state of the view allows scrolling
     * to the previous part of the publication
     */
    override val canPerformPrevious: Boolean
        get() = this.readerViewState.canPerformPrevious

    /**
     * Sync media player attached to this ReaderView instance.
     */
    override var syncMediaPlayer: SyncMediaPlayer?
        get() = this.currentSyncMediaPlayer
        set(value) {
            // Delegates to setSyncMediaPlayer with its default initial synchronization method, so
            // assigning here also sends SetSyncMediaPlayer.
            setSyncMediaPlayer(value)
        }

    /**
     * Sets a new syncMediaPlayer instance together with its initial synchronization method.
     */
    override fun setSyncMediaPlayer(
        player: SyncMediaPlayer?,
        initialSyncMethod: SyncMediaReaderViewSynchronizationMethod,
    ) {
        // Only players created as SyncMediaPlayerImpl are accepted. null detaches the player and
        // is sent as a null playerId.
        if (player != null) {
            if (player !is SyncMediaPlayerImpl) {
                throw IllegalArgumentException("this player instance was not created by Telnetro ReadingSystemEngine")
            }
        }

        // Stored before sending, and every call sends, even when the same player is set again.
        this.currentSyncMediaPlayer = player

        val idToSet = (player as SyncMediaPlayerImpl?)?.playerId

        this.viewChannel.bridgeInput.send(
            notification = ViewOutgoingNotification.SetSyncMediaPlayer(idToSet, initialSyncMethod),
            channelId = this.viewChannel.channelId,
        )
    }


    /**
     * Asks the renderers to refresh.
     */
    override fun refresh(requiresRenderedContent: Boolean) {
        // requiresRenderedContent is passed to the web client unchanged; nothing is checked or
        // awaited here.
        this.viewChannel.bridgeInput.send(
            notification = ViewOutgoingNotification.Refresh(requiresRenderedContent),
            channelId = this.viewChannel.channelId,
        )
    }

    override fun setMargins(
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int,
        paddingLeft: Int,
    ) {
        // Values go out in top, right, bottom, left order, matching the parameters, and no range
        // check is done here.
        this.viewChannel.bridgeInput.send(
            notification = ViewOutgoingNotification.SetMargins(
                paddingTop,
                paddingRight,
                paddingBottom,
                paddingLeft,
            ),
            channelId = this.viewChannel.channelId,
        )
    }

    @Deprecated("Please use VisiblePage.fetchRectsForVisibleContent instead")
    override suspend fun fetchRectsForVisibleContent(
        visiblePage: VisiblePage,
        locator: SimpleLocatorData?,
        options: VisibleContentRectsOptions,
    ): TelnetroResult<VisibleContentRectsResultData> {
        // Delegates straight to the page, so the visiblePage argument alone decides which page is
        // queried.
        return visiblePage.fetchRectsForVisibleContent(locator, options)
    }

    /**
     * Fetch rectangles for visible content of a visible page
     * @param visiblePage Page to fetch the rectangles from
     * @param locator Location of the content
     * @param options VisibleContentRectsOptions
     * @param onSuccess Success callback which will receive the VisibleContentRectsResultData instance
     * @param onError Error callback
     */
    @Deprecated("Please use VisiblePage.fetchRectsForVisibleContent instead")
    override fun fetchRectsForVisibleContent(
        visiblePage: VisiblePage,
        locator: SimpleLocatorData?,
        options: VisibleContentRectsOptions,
        onSuccess: (VisibleContentRectsResultData) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        visiblePage.fetchRectsForVisibleContent(locator, options, onSuccess, onError)
    }

    override fun clearContentSelection() {
        this.viewChannel.bridgeInput.send(notification = ViewOutgoingNotification.ClearContentSelection(), channelId = this.viewChannel.channelId)
    }

    /**
     * This and the neighbouring setContentOn... methods each forward their strings as one
     * notification. Nothing is stored locally, so the values cannot be read back from this view.
     */
    override fun setContentOnActiveRendererMissing(value: String) {
        this.viewChannel.bridgeInput.send(
            ViewOutgoingNotification.SetContentOnActiveRendererMissing(value),
            channelId = this.viewChannel.channelId,
        )
    }

    override fun setContentOnEmptyPage(value: String) {
        this.viewChannel.bridgeInput.send(
            ViewOutgoingNotification.SetContentOnEmptyPage(value),
            channelId = this.viewChannel.channelId,
        )
    }

    override fun setContentOnLoadError(title: String, description: String) {
        this.viewChannel.bridgeInput.send(
            ViewOutgoingNotification.SetContentOnLoadError(title, description),
            channelId = this.viewChannel.channelId,
        )
    }

    override fun setContentOnLoading(value: String) {
        this.viewChannel.bridgeInput.send(ViewOutgoingNotification.SetContentOnLoading(value), channelId = this.viewChannel.channelId)
    }


    override fun setContentOnLicenseGracePeriodExpired(value: String) {
        this.viewChannel.bridgeInput.send(
            ViewOutgoingNotification.SetContentOnLicenseGracePeriodExpired(value),
            channelId = this.viewChannel.channelId,
        )
    }

    override fun onActiveTransformChanged(activeTransformEvent: TransformData?) {
        // Only listeners are notified. transformManager is updated from the full state in
        // onReaderViewStateChanged instead.
        for (activeTransformListener in this.activeTransformListeners) {
            activeTransformListener.onActiveTransformChanged(activeTransformEvent)
        }
    }

    override fun onVisibleRangeChanged(visibleRange: SimpleLocatorData?) {
        // Only listeners are notified. The visibleRange property reads the cached readerViewState
        // and does not change here.
        for (listener in visibleContentListeners) {
            listener.onVisibleRangeChanged(visibleRange)
        }
    }

    override fun onCopyEvent(event: ReaderViewEngineEventData) {
        // Each copy event is passed unchanged to every clipboard listener's onCopy.
        for (listener in clipboardListeners) {
            listener.onCopy(event = event)
        }
    }

    override fun scrollBy(length: Length, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit) {
        // Inside the lambda, scrollBy(length = length) has no callback arguments, so it resolves
        // to the suspend overload that returns TelnetroResult. The other callback overloads below
        // use the same pattern.
        runBlockOnScope(
            scope = this,
            initiateRequest = { scrollBy(length = length) },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    override fun focusOnReadingPosition(options: FocusOnReadingPositionOptions, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        runBlockOnScope(
            scope = this,
            initiateRequest = { focusOnReadingPosition(options = options) },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    /**
     * Same as the two-argument goTo, but always sends default ReaderViewGotoOptions.
     */
    override suspend fun goTo(data: SimpleLocatorData): TelnetroResult<Unit> {
        try {
            val action = WebClientLocation.Locator(data)
            val goToRequest = viewChannel.bridgeInput.request(
                request = ViewOutgoingRequest.GoTo(
                    location = action, options = ReaderViewGotoOptions(),
                ),
                channelId = this.viewChannel.channelId,
            )

            goToRequest.await()
            return TelnetroResult.Success(Unit)
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }

    }

    override fun goToStart(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        runBlockOnScope(
            scope = this,
            initiateRequest = { goToStart() },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    override fun next(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        runBlockOnScope(
            scope = this,
            initiateRequest = { next() },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    override fun previous(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        runBlockOnScope(
            scope = this,
            initiateRequest = { previous() },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    override fun onKeyboardEvent(event: KeyboardEngineEventData) {
        for (listener in keyboardListeners) {
            // The type is checked once per listener: KEYDOWN goes to onKeyDown, KEYUP to onKeyUp,
            // and any other type reaches no listener.
            if (event.type == EngineEventDataType.KEYDOWN) {
                listener.onKeyDown(event)
            } else {
                if (event.type == EngineEventDataType.KEYUP) {
                    listener.onKeyUp(event)
                }
            }
        }
    }

    override fun onMediaElementEvent(event: PublicationMediaElementEngineEventData) {
        for (listener in mediaElementListeners) {
            // Each media event type maps to one listener method, and types outside this set are
            // ignored.
            when (event.type) {
                EngineEventDataType.MEDIA_ELEMENT_CURRENT_TIME_CHANGED -> {
                    listener.onMediaElementCurrentTimeChanged(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_INSIDE_VISIBLE_PAGES -> {
                    listener.onMediaElementInsideVisiblePages(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_OUTSIDE_VISIBLE_PAGES -> {
                    listener.onMediaElementOutsideVisiblePages(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_PAUSED -> {
                    listener.onMediaElementPaused(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_PLAY -> {
                    listener.onMediaElementPlay(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_READY -> {
                    listener.onMediaElementReady(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_SEEKED -> {
                    listener.onMediaElementSeeked(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_WAITING -> {
                    listener.onMediaElementWaiting(event)
                }
                else -> Unit
            }
        }
    }

    override suspend fun goTo(
        navigationItem: ReaderPublicationNavigationItem,
        gotoOptions: ReaderViewGotoOptions,
    ): TelnetroResult<Unit> {
        try {

            // Only NavigationItem carries the spine index and item id needed for the request.
            // Any other item becomes an Error result, because the throw happens inside the try.
            if (navigationItem is NavigationItem) {
                // The item's spineIndex is sent as publicationId together with its id.
                val action = WebClientLocation.NavigationItem(
                    publicationId = navigationItem.spineIndex,
                    navigationItemId = navigationItem.id,
                )

                val goToRequest = this.viewChannel.bridgeInput.request(
                    request = ViewOutgoingRequest.GoTo(
                        location = action,
                        options = gotoOptions,
                    ),
                    channelId = this.viewChannel.channelId,
                )

                goToRequest.await()
                return TelnetroResult.Success(Unit)
            } else {
                throw InvalidReaderPublicationNavigationItem()
            }
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }

    }

    override fun onMouseEvent(mouseEngineEvent: MouseEngineEventData) {
        // Only CLICK events reach the mouse listeners; every other mouse event type is dropped.
        when (mouseEngineEvent.type) {
            EngineEventDataType.CLICK -> {
                for (listener in mouseListeners) {
                    listener.onClick(mouseEngineEvent)
                }
            }
            else -> Unit
        }
    }

    // Updates the active renderer while responsive renderer selection is enabled
    override fun onIntChanged(rendererId: Int) {
        // Under manual selection the web client's choice is ignored, so the renderer set through
        // activeRenderer stays active.
        if (this.responsiveRendererSelection) {
            val newActiveRenderer = this.renderersById[rendererId]
            // An id not registered here, or the renderer that is already active, changes nothing.
            // Listeners run before the field changes, so inside their callbacks activeRenderer
            // still returns the previous renderer.
            if (newActiveRenderer != null && this.currentActiveRenderer != newActiveRenderer) {
                for (listener in this.activeRendererListeners) {
                    listener.onActiveRendererChanged(this.currentActiveRenderer, newActiveRenderer)
                }

                this.currentActiveRenderer = newActiveRenderer
            }
        }
    }

    /**
     * Same as the two-argument goTo for navigation items, but with default ReaderViewGotoOptions;
     * any other item type becomes an Error result.
     */
    override suspend fun goTo(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<Unit> {
        try {

            if (navigationItem is NavigationItem) {
                val action = WebClientLocation.NavigationItem(
                    publicationId = navigationItem.spineIndex,
                    navigationItemId = navigationItem.id,
                )

                val goToRequest = this.viewChannel.bridgeInput.request(
                    request = ViewOutgoingRequest.GoTo(
                        location = action,
                        options = ReaderViewGotoOptions(),
                    ),
                    channelId = this.viewChannel.channelId,
                )

                goToRequest.await()
                return TelnetroResult.Success(Unit)
            } else {
                throw InvalidReaderPublicationNavigationItem()
            }
        } catch (error: Throwable) {
            return TelnetroResult.Error(error.toTelnetroException())
        }

    }

    override fun onPointerEvent(pointerEngineEvent: PointerEngineEventData) {
        // Each pointer event type goes to its matching listener method, and other types are
        // ignored.
        when (pointerEngineEvent.type) {
            EngineEventDataType.POINTERDOWN -> {
                for (listener in pointerListeners) {
                    listener.onPointerDown(pointerEngineEvent)
                }
            }
            EngineEventDataType.POINTERMOVE -> {
                for (listener in pointerListeners) {
                    listener.onPointerMove(pointerEngineEvent)
                }
            }
            EngineEventDataType.POINTERUP -> {
                for (listener in pointerListeners) {
                    listener.onPointerUp(pointerEngineEvent)
                }
            }
            EngineEventDataType.POINTERCANCEL -> {
                for (listener in pointerListeners) {
                    listener.onPointerCancel(pointerEngineEvent)
                }
            }
            else -> Unit
        }
    }

    override fun onRendererScrollEvent(event: RendererScrollEngineEventData) {
        for (listener in rendererScrollListeners) {
            // Scroll-ended notifications come through here, while start and cancel arrive
            // separately in onScrollEventNotified.
            listener.onRendererScrollEnded(event)
        }
    }

    override fun goTo(
        locator: SimpleLocatorData,
        options: ReaderViewGotoOptions,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runBlockOnScope(
            scope = this,
            initiateRequest = { goTo(locator, options) },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    override fun goTo(locator: SimpleLocatorData, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        runBlockOnScope(
            scope = this,
            initiateRequest = { goTo(data = locator) },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    override fun goTo(
        navigationItem: ReaderPublicationNavigationItem,
        options: ReaderViewGotoOptions,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runBlockOnScope(
            scope = this,
            initiateRequest = { goTo(navigationItem, options) },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    override fun onScrollEventNotified(eventType: ViewRendererScrollEventNotificationEventType) {
        // Only RENDERER_SCROLL_CANCELED and RENDERER_SCROLL_STARTED are forwarded; other event
        // types are ignored.
        when (eventType) {
            ViewRendererScrollEventNotificationEventType.RENDERER_SCROLL_CANCELED -> {
                for (listener in rendererScrollListeners) {
                    listener.onRendererScrollCanceled()
                }
            }
            ViewRendererScrollEventNotificationEventType.RENDERER_SCROLL_STARTED -> {
                for (listener in rendererScrollListeners) {
                    listener.onRendererScrollStarted()
                }
            }
            else -> Unit
        }
    }

    override fun goTo(navigationItem: ReaderPublicationNavigationItem, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) {
        runBlockOnScope(
            scope = this,
            initiateRequest = { goTo(navigationItem = navigationItem) },
            successCallback = onSuccess,
            errorCallback = onError,
        )
    }

    override fun onSelectionChanged(selectionChangedEvent: SelectionChangedEngineEventData) {
        // Selection events are forwarded unchanged to every selection listener.
        for (listener in selectionListeners) {
            listener.onSelectionChanged(selectionChangedEvent)
        }
    }

    override fun onSwipeNavigationGestureProgress(event: SwipeNavigationGestureProgressEngineEventData) {
        for (listener in swipeProgressListeners) {
            listener.onSwipeNavigationGestureProgressChanged(event)
        }
    }

    /**
     * Stores the new snapshot first, so every getter a listener calls returns the new values. Each
     * watched value is then compared with the previous snapshot, and listeners fire only when that
     * value changed.
     */
    override fun onReaderViewStateChanged(viewData: ReaderViewStateData) {
        // Hold the old view state instance temporarily
        val oldReaderViewState = this.readerViewState

        // Update the stored reader view state
        this.readerViewState = viewData

        // Check the values that might have changed

        if (oldReaderViewState.canPerformNext != viewData.canPerformNext) {
            // Each of the three navigation flags notifies only when it flips, passing the new
            // value. For example, canPerformNext going from true to false calls
            // onCanPerformNextChanged(false).
            for (canPerformNavigationListener in this.canPerformNavigationListeners) {
                canPerformNavigationListener.onCanPerformNextChanged(viewData.canPerformNext)
            }
        }

        if (oldReaderViewState.canPerformPrevious != viewData.canPerformPrevious) {
            for (canPerformNavigationListener in this.canPerformNavigationListeners) {
                canPerformNavigationListener.onCanPerformPreviousChanged(viewData.canPerformPrevious)
            }
        }

        if (oldReaderViewState.canPerformGoTo != viewData.canPerformGoTo) {
            for (canPerformNavigationListener in this.canPerformNavigationListeners) {
                canPerformNavigationListener.onCanPerformGoToChanged(viewData.canPerformGoTo)
            }
        }

        // Rendering flags are edge-triggered: false to true calls onOffscreenContentRendering,
        // true to false calls onOffscreenContentRendered, and an unchanged flag calls neither. The
        // visible-content pair below follows the same rule.
        if (!oldReaderViewState.offscreenContentRendering && viewData.offscreenContentRendering) {
            for (renderingStateListener in this.renderingStateListeners) {
                renderingStateListener.onOffscreenContentRendering()
            }
        }

        if (oldReaderViewState.offscreenContentRendering && !viewData.offscreenContentRendering) {
            for (renderingStateListener in this.renderingStateListeners) {
                renderingStateListener.onOffscreenContentRendered()
            }
        }

        if (!oldReaderViewState.visibleContentRendering && viewData.visibleContentRendering) {
            for (renderingStateListener in this.renderingStateListeners) {
                renderingStateListener.onVisibleContentRendering()
            }
        }

        if (oldReaderViewState.visibleContentRendering && !viewData.visibleContentRendering) {
            for (renderingStateListener in this.renderingStateListeners) {
                renderingStateListener.onVisibleContentRendered()
            }
        }

        // The transform values are pushed to the manager on every state update, without the
        // comparison used above.
        this.transformState.canTransform = viewData.canTransform
        this.transformState.activeTransform = viewData.activeTransform

        // Call onRendererScrollHeightChanged for listeners if value has changed
        val oldRendererScrollHeight = oldReaderViewState.scrollState?.scrollHeight
        // A missing scrollState counts as a null height, so a change from null to a height, or
        // from a height to null, notifies as well, and listeners may receive null.
        val newRendererScrollHeight = viewData.scrollState?.scrollHeight
        if (oldRendererScrollHeight != newRendererScrollHeight) {
            for (it in rendererScrollHeightListeners) {
                it.onRendererScrollHeightChanged(viewData.scrollState?.scrollHeight)
            }
        }
    }

    override fun onVisiblePagesListChanged(updatedVisiblePages: List<IdentifiableVisiblePage>) {

        // Check that the amount of visible pages stays the same.
        // If changes occur this should trigger view.onVisiblePagesChanged instead.

        if (this.visiblePages.size == updatedVisiblePages.size) {
            // Pages are matched by position and only their boundingClientRect is copied, so
            // locators and ids keep the values from the last onVisiblePagesChanged.
            for ((pageIndex, visiblePage) in this.visiblePages.withIndex()) {

                // The cast holds because onVisiblePagesChanged is the only writer of visiblePages
                // and stores only VisiblePageImpl objects.
                val visiblePageImpl = visiblePage as VisiblePageImpl
                visiblePageImpl.boundingClientRect = updatedVisiblePages[pageIndex].visiblePageData.boundingClientRect
            }
        }
    }

    override fun onPageProgressionTimelineChanged(timelineData: PageProgressionTimelineData) {
        // Each new timeline gets a new adapter. Listeners receive it before it is stored, so
        // pageProgressionTimeline still returns the previous value, or null, inside their
        // callbacks.
        val adaptedTimeline = PageTimelineAdapter(timelineData, this.viewChannel)
        for (listener in this.pageProgressionListeners) {
            listener.onPageProgressionTimelineRecalculated(adaptedTimeline)
        }
        this.pageProgressionTimelineAdapter = adaptedTimeline
    }

    override fun onDoubleChanged(totalPages: Double) {
        // The old timeline is dropped first, so pageProgressionTimeline is null while
        // recalculation is reported, and range updates are ignored until the next timeline
        // arrives.
        this.pageProgressionTimelineAdapter = null

        for (pageProgressionTimelineListener in this.pageProgressionListeners) {
            pageProgressionTimelineListener.onPageProgressionTimelineRecalculating(totalPages)
        }
    }

    override fun onPageProgressionTimelineRangeChanged(rangeData: PageProgressionTimelineRangeData) {
        // A range update with no current timeline is ignored.
        val pageProgressionTimelineAdapter = this.pageProgressionTimelineAdapter ?: return

        // The adapter instance is kept and only its timelineData is replaced by a copy with the
        // new visibleTimelineRange, so listeners receive the same object they got with the last
        // timeline.
        pageProgressionTimelineAdapter.timelineData = pageProgressionTimelineAdapter.timelineData.copy(
            visibleTimelineRange = rangeData,
        )

        for (pageProgressionTimelineListener in this.pageProgressionListeners) {
            pageProgressionTimelineListener.onPageProgressionTimelineVisibleRangeChanged(pageProgressionTimelineAdapter)
        }
    }

    /**
     * afterChange runs on every assignment, so each one is sent, even one equal to the previous
     * options.
     */
    private inner class ViewOptionsProperty(options: ReaderViewOptions) :
        ObservableProperty<ReaderViewOptions>(options) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: ReaderViewOptions,
            newValue: ReaderViewOptions,
        ) {
            viewChannel.bridgeInput.send(
                ViewOutgoingNotification.SetViewOptions(newValue),
                viewChannel.channelId
            )
        }
    }

    private inner class ContentSelectionEnabledProperty :
        ObservableProperty<Boolean>(true) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean,
        ) {
            // The value is stored even when equal, because afterChange cannot veto; only a
            // different value is sent.
            if (oldValue != newValue) {
                viewChannel.bridgeInput.send(
                    ViewOutgoingNotification.SetContentSelectionEnabled(newValue),
                    viewChannel.channelId
                )
            }
        }
    }

    private inner class RefreshOnResizeEnabledProperty : ObservableProperty<Boolean>(true) {
        /**
         * Because this runs in beforeChange, the message is sent before the new value is stored,
         * and returning false keeps the old value.
         */
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean,
        ): Boolean {
            // Only an actual change is sent and accepted
            if (oldValue != newValue) {
                viewChannel.bridgeInput.send(
                    ViewOutgoingNotification.SetRefreshOnResizeEnabled(newValue),
                    viewChannel.channelId
                )
                return true
            }
            return false
        }
    }

    private inner class DocumentEventHandlersEnabledProperty : ObservableProperty<Boolean>(true) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean,
        ) {
            // Follows the same rule as ContentSelectionEnabledProperty: every assignment is
            // stored, and only a change is sent.
            if (oldValue != newValue) {
                viewChannel.bridgeInput.send(
                    ViewOutgoingNotification.SetContentDocumentEventHandlersEnabled(newValue),
                    viewChannel.channelId
                )
            }
        }
    }
}
