/*
 * Hosts the reader WebView inside a FrameLayout and runs a two-way message bridge between the
 * page's script and native reader objects. Construction wires an asset loader and a request
 * handler over one shared publication registry, checks the INTERNET permission, registers a
 * JavaScript interface and loads the reader page. Outgoing envelopes are serialized to JSON and
 * passed to a page function on the main thread. Incoming envelopes are posted to the UI thread and
 * dispatched by envelope type and data class to the interactors, players, synthesizers and pending
 * requests held by the bridge connection. While the view is attached, a coroutine scope tied to
 * attach and detach applies block and unblock scripts from the event bus. destroy() tears all of
 * this down and leaves the WebView reference null.
 */
package com.telnetro.readingsystem.base

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.webkit.WebViewAssetLoader

import app.bridge2.AssetPathHandler
import app.bridge2.AssetWebViewClient
import app.bridge2.BridgeConnection
import app.bridge2.BridgeDestroyAction
import app.bridge2.FlushQueueAction
import app.bridge2.NativeBridgeHandler
import app.bridge2.ResourceWebRequestHandler
import app.bridge2.respondToRequest
import app.channel.ReaderComponents
import app.events.EventBus
import app.events.HardBlockEvent
import app.license.LicenseManager
import app.license.StringTable
import app.reader.ContentWebView
import app.reader.EpubReaderPublicationImpl
import app.reader.PublicationRegistry
import app.reader.ReadingSystemEngineImpl
import app.bridge.NativeBridgeSerializer
import app.storage.ReaderStorageArea

import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.nativebridge.message.nativeaudioplayer.NativeAudioPlayerIncomingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException

import java.io.StringWriter

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * The [TelnetroReadingSystemView] holds the Reader WebView instance.
 */
public class TelnetroReadingSystemView @JvmOverloads public constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope {
    /**
     * Holds publications, data sources, resource providers and session options. The same instance
     * feeds the datasource path handler, the resource request handler and the reading system
     * engine, so anything registered through the engine can be reached by page requests. destroy()
     * clears all four collections.
     */
    private val publicationRegistry = PublicationRegistry()

    /**
     * Component holder shared by the bridge connection and the engine, so engine-side calls and
     * bridge-side dispatch work on the same objects.
     */
    private val readerComponents = ReaderComponents()

    /**
     * Serves page requests from the asset loader built below and passes other resource requests to
     * the registry-backed handler. Its render-process-gone hook is set in the init block. This
     * initializer calls createAssetLoader(), which reads publicationRegistry, and property
     * initializers run top to bottom, so publicationRegistry must stay declared above it.
     */
    private val webViewClient = AssetWebViewClient(createAssetLoader(), ResourceWebRequestHandler(publicationRegistry))
    /**
     * Looked up with the application context. Its stateActive flag decides whether the block
     * script runs on attach, and the engine below receives the same instance.
     */
    private val settings: LicenseManager = LicenseManager.getInstance(context.applicationContext)
    /**
     * Applied in setUpWebView(). setWebChromeClient() replaces it and also applies the new client
     * to a live WebView.
     */
    private var webChromeClient: TelnetroWebChromeClient = TelnetroWebChromeClient()
    /**
     * Nullable and mutable so destroy() can drop it. Once it is null, webView returns null and
     * every webView?. call in this class does nothing, including sends that were posted earlier.
     */
    private var contentWebView: ContentWebView? = ContentWebView(context)
    /**
     * Read-only public access to the same instance, typed as a plain WebView, so the action mode
     * callback fields of the content view are not exposed through it.
     */
    public val webView: WebView?
        get() = contentWebView
    /**
     * Built with the shared components, a callback that runs the page's flush-queue script, and a
     * callback that delivers one outgoing envelope. The delivery callback checks the calling
     * thread. On the main thread it sends at once. Otherwise it logs an error and reposts the send
     * to the main looper, so off-thread sends reach the page in the order they were posted.
     */
    private val nativeBridge: BridgeConnection = BridgeConnection(
        readerComponents,
        {
            // Runs the page-side flush script. When there is no WebView, for example after
            // destroy(), the null check skips it.
            webView?.evaluateJavascript(StringTable.flushQueueScript, null)
        },
        {
            // Outgoing messages must reach the WebView from the main thread. Off-thread calls are
            // logged and then posted to the main looper.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                sendMessage(it)
            } else {
                // Built only on the off-thread path. It includes the envelope's data type so the
                // offending message can be found in the log.
                val errorMessage =
                    "TelnetroReaderFramework is not called on the main thread! Message type: ${it.data.type}"
                // Logged only when the ordinal of the configured WebView log level is at or below
                // ERROR's ordinal. The same ordinal comparison gates every log call in this class.
                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                    Log.e("TelnetroReaderFramework", errorMessage)
                }

                // Posted to the main looper so the message is sent whether or not the view is
                // attached.
                Handler(Looper.getMainLooper()).post {
                    // If destroy() runs before this posted block executes, webView is already null
                    // and the send does nothing.
                    sendMessage(it)
                }
            }
        }
    )

    /**
     * Assigned on every attach and cancelled on detach. Until the first onAttachedToWindow(),
     * reading coroutineContext, and so calling launch on this scope, throws
     * UninitializedPropertyAccessException. A new Job is needed on each attach because a cancelled
     * Job cannot start new children.
     */
    private lateinit var job: CompletableJob

    /**
     * Main dispatcher plus the job of the current attach cycle. Coroutines started on this scope
     * run on the UI thread and end when the view detaches.
     */
    public override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * The background's color only when the background is a ColorDrawable. For any other drawable,
     * or no background, it is null and setUpWebView() leaves the WebView's background unchanged.
     */
    private val backgroundColor: Int?
        get() = (background as? ColorDrawable)?.color

    /**
     * Set by setOnRendererProcessCrash(). It is invoked after the bridge has been torn down
     * because the renderer process went away.
     */
    private var onRendererProcessCrash: (() -> Unit)? = null

    /**
     * The order here matters. The crash hook is installed before the WebView is added or loaded,
     * and the view is added before setup. The permission check runs before setUpWebView(), so a
     * missing INTERNET permission throws from the constructor before any page loads.
     * readingSystemEngine is declared after this block, so it is created only after this block has
     * finished.
     */
    init {
        // On renderer loss, the bridge destroy action runs first and then the host callback.
        // destroy() goes through the same runIfNotDestroyed call.
        webViewClient.renderProcessGoneHandler = {
            nativeBridge.runIfNotDestroyed(BridgeDestroyAction(nativeBridge))
            onRendererProcessCrash?.invoke()
        }
        // The WebView becomes this FrameLayout's child with FrameLayout's default layout params,
        // which match the parent in both directions.
        addView(webView)
        // Throws TelnetroException when the permission is missing, which aborts construction.
        checkInternetPermission()
        setUpWebView()
    }

    /**
     * Built over the same registry, components and license manager that the bridge and request
     * handlers use. destroy() casts it back to ReadingSystemEngineImpl to remove its license
     * listener.
     */
    public val readingSystemEngine: ReadingSystemEngine =
        ReadingSystemEngineImpl(publicationRegistry, readerComponents, settings)

    /**
     * Passes straight through to FrameLayout. The init block calls it with the nullable webView.
     */
    override fun addView(child: View?) {
        super.addView(child)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Applies the block script as soon as the view attaches if the license manager reports an
        // active state, independent of any HardBlockEvent that arrives later.
        if (settings.stateActive) {
            webView?.evaluateJavascript(StringTable.blockScript, null)
        }

        // A new job for this attach cycle. The launch below runs under it and stops on detach.
        job = Job()
        // Collects HardBlockEvent from the event bus while the view stays attached. It runs on the
        // main dispatcher, so evaluateJavascript is called from the UI thread.
        launch {
            EventBus.events
                .filterIsInstance<HardBlockEvent>()
                .collectLatest {
                    // collectLatest cancels the previous handler when a newer event arrives. This
                    // check stops a cancelled handler before it reaches the WebView, so only the
                    // newest block state is applied.
                    currentCoroutineContext().ensureActive()

                    // blocked true runs the block script and false runs the unblock script. With
                    // the WebView gone, both are skipped.
                    if (it.blocked) {
                        webView?.evaluateJavascript(StringTable.blockScript, null)
                    } else {
                        webView?.evaluateJavascript(StringTable.unblockScript, null)
                    }
                }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the attach-cycle job ends the HardBlockEvent collection. The next
        // onAttachedToWindow() creates a new job.
        job.cancel()
    }

    /**
     * Keeps the WebView's background the same as the container's. setUpWebView() routes a
     * ColorDrawable background set before setup through here.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        webView?.setBackgroundColor(color)
    }

    public fun setOnRendererProcessCrash(onRendererCrash: (() -> Unit)?) {
        // Replaces any earlier callback. Passing null removes it.
        onRendererProcessCrash = onRendererCrash
    }

    public fun setWebChromeClient(customWebChromeClient: TelnetroWebChromeClient) {
        // The field is always updated. After destroy() the WebView is null and only the field
        // changes.
        webChromeClient = customWebChromeClient
        webView?.webChromeClient = webChromeClient
    }

    /**
     * You may optionally provide callback handlers for action mode events.
     *
     * @param [onPrepareActionMode] Callback for preparing the [ActionMode].
     * @param [onActionItemClicked] Callback when a menu item is clicked.
     */
    public fun setOnStartActionModeCallbacks(
        onPrepareActionMode: ((mode: ActionMode, type: Int) -> Unit)? = null,
        onActionItemClicked: ((mode: ActionMode, item: MenuItem) -> Boolean)? = null
    ) {
        // Both callbacks are always written, so a call with the default nulls clears earlier
        // callbacks. It does nothing once destroy() has cleared the content view.
        contentWebView?.let {
            it.onPrepareActionModeCallback = onPrepareActionMode
            it.onActionItemClickedCallback = onActionItemClicked
        }
    }

    private fun checkInternetPermission() {
        // INTERNET is an install-time permission, so this result depends only on whether the
        // manifest declares it.
        val canAccessInternet = ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.INTERNET
        ) == PackageManager.PERMISSION_GRANTED

        if (!canAccessInternet) {
            val errorMessage =
                "Cannot verify Telnetro license. Please add the android.permission.INTERNET permission in your manifest file."
            if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                Log.e("TelnetroReaderFramework", errorMessage)
            }

            // Thrown from the init path, so inflating or constructing the view fails instead of
            // running without network access for the license check.
            throw TelnetroException(errorMessage)
        }
    }

    /**
     * Sends a message generically to the WebClient.
     *
     * This method should **always** be called from the Android UI Thread.
     */
    private fun sendMessage(nativeNotification: NativeBridgeEnvelope) {
        // The debug log serializes only the data part of the envelope, while the page receives the
        // whole envelope.
        val notificationData = nativeNotification.data
        if (TelnetroReaderFramework.debugEnabled) {
            Log.d(
                "TelnetroWebViewConsole",
                "Native-to-WebClient ${NativeBridgeSerializer.serialize(notificationData)}"
            )
        }

        // The envelope is written through a streaming generator from the serializer's shared
        // factory. The outer object is opened here, and then the envelope writes its own content
        // into it.
        val writer = StringWriter()
        val jsonGenerator = NativeBridgeSerializer.jsonFactory.createGenerator(writer)
        jsonGenerator.writeStartObject()
        nativeNotification.serialize(jsonGenerator)
        // Closing the generator flushes its buffered output into the writer. Reading the writer
        // before this could return incomplete JSON.
        jsonGenerator.close()
        val serializedJson = writer.toString()

        // The JSON text is inserted as an object literal argument to the page's global handler.
        // evaluateJavascript must be called on the UI thread, which is why the bridge's delivery
        // callback reposts off-thread calls.
        webView?.evaluateJavascript("__telnetroHandleIncomingMessage($serializedJson)", null)
    }

    /**
     * Maps requests on the reader host to two sources. /assets/ serves the app's packaged assets,
     * and /datasource/ resolves through the publication registry. The host must match the one in
     * the URL that setUpWebView() loads, or these requests are not intercepted.
     */
    private fun createAssetLoader(): WebViewAssetLoader {
        return WebViewAssetLoader.Builder()
            .setDomain("app.reader.example")
            .addPathHandler(
                "/assets/",
                WebViewAssetLoader.AssetsPathHandler(context)
            )
            .addPathHandler(
                "/datasource/",
                AssetPathHandler(publicationRegistry)
            )
            .build()
    }

    /**
     * Applies the background, attaches both clients and the JavaScript interface, and only then
     * loads the reader page, so the interface exists before the page's script runs.
     */
    private fun setUpWebView() {
        // Runs only when the background is a ColorDrawable.
        backgroundColor?.let { setBackgroundColor(it) }
        webView?.apply {
            // The labelled this selects the view's own fields. Inside apply, the bare names would
            // refer to the WebView's webChromeClient and webViewClient properties.
            webChromeClient = this@TelnetroReadingSystemView.webChromeClient
            webViewClient = this@TelnetroReadingSystemView.webViewClient

            // Exposes the handler to the page under the global name given below. WebView calls
            // JavaScript interface methods on a background thread, so each envelope is posted to
            // the WebView's UI thread before any native state is touched.
            addJavascriptInterface(
                NativeBridgeHandler({ nativeNotification ->
                    webView?.post {
                        // Mirrors the debug logging in sendMessage(), for the opposite direction.
                        val notificationData = nativeNotification.data
                        if (TelnetroReaderFramework.debugEnabled) {
                            Log.d(
                                "TelnetroWebViewConsole",
                                "WebClient-to-Native ${
                                    NativeBridgeSerializer.serialize(
                                        notificationData
                                    )
                                }"
                            )
                        }
                        // Dispatch by envelope type. A bridge-ready envelope flushes queued
                        // outgoing messages, requests are answered asynchronously, notifications
                        // fan out by data class, and responses complete pending native requests.
                        when (nativeNotification.type) {
                            NativeEnvelopeType.BRIDGE_READY -> {
                                // The page reports that it can receive messages. Queued envelopes
                                // are then flushed, unless the bridge has already been destroyed.
                                nativeBridge.runIfNotDestroyed(FlushQueueAction(nativeBridge))
                            }
                            NativeEnvelopeType.REQUEST -> {
                                // The call id is captured so the reply can be matched to its
                                // request. The reply is built in the bridge's own coroutine scope,
                                // not this view's, so it is not cancelled by detach.
                                val callId = nativeNotification.id
                                nativeBridge.launch {
                                    nativeBridge.respondToRequest(notificationData, callId)
                                }
                            }
                            NativeEnvelopeType.NOTIFICATION -> {
                                // Each notification family goes to a different holder on the
                                // bridge connection. If the target interactor, handler, player or
                                // synthesizer is missing, the notification is dropped.
                                when (notificationData) {
                                    is ConsoleNotification -> {
                                        val message = notificationData.message
                                        // Page console output is mapped to Android log priorities,
                                        // each gated by the configured WebView log level. LOG and
                                        // INFO both go to Log.i, and ERROR and ONERROR both go to
                                        // Log.e.
                                        when (notificationData.logType) {
                                            ConsoleNotificationLogType.ERROR -> {
                                                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                                                    Log.e("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.LOG -> {
                                                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.INFO.ordinal) {
                                                    Log.i("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.INFO -> {
                                                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.INFO.ordinal) {
                                                    Log.i("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.WARN -> {
                                                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.WARNING.ordinal) {
                                                    Log.w("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.DEBUG -> {
                                                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.DEBUG.ordinal) {
                                                    Log.d("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.ONERROR -> {
                                                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                                                    Log.e("TelnetroWebViewConsole", message)
                                                }
                                            }
                                        }
                                    }
                                    is ViewIncomingNotification -> {
                                        // View notifications go to the bridge group's interactor.
                                        // If none is set, every branch below does nothing.
                                        val viewBridge = nativeBridge.bridgeGroup
                                        when (notificationData) {
                                            is ViewIncomingNotification.ModelStateDataChanged -> {
                                                // One state change can carry several change flags.
                                                // Each flag is checked on its own, and callbacks
                                                // fire in this order: state, active renderer,
                                                // reading position, visible page rects, active
                                                // transform, visible pages, visible range.
                                                val viewData = notificationData.viewData
                                                viewBridge.interactor?.onReaderViewStateChanged(
                                                    viewData
                                                )

                                                // Reported only when present, and converted to Int
                                                // before it is passed on.
                                                notificationData.activeRendererId?.let {
                                                    viewBridge.interactor?.onIntChanged(
                                                        it.toInt()
                                                    )
                                                }

                                                // Fires only when the flag is set and the view data
                                                // actually carries a position.
                                                if (notificationData.readingPositionChanged) {
                                                    viewData.readingPosition?.let {
                                                        viewBridge.interactor?.onReadingPositionChanged(
                                                            it
                                                        )
                                                    }
                                                }

                                                // The rects flag and the pages flag both pass
                                                // identifiableVisiblePages, each to its own
                                                // callback. When both flags are set, both callbacks
                                                // fire.
                                                if (notificationData.visiblePagesRectsChanged) {
                                                    viewBridge.interactor?.onVisiblePagesListChanged(
                                                        notificationData.identifiableVisiblePages
                                                    )
                                                }

                                                if (notificationData.activeTransformChanged) {
                                                    viewBridge.interactor?.onActiveTransformChanged(
                                                        viewData.activeTransform
                                                    )
                                                }

                                                if (notificationData.visiblePagesChanged) {
                                                    viewBridge.interactor?.onVisiblePagesChanged(
                                                        notificationData.identifiableVisiblePages
                                                    )
                                                }

                                                if (notificationData.visibleRangeChanged) {
                                                    viewBridge.interactor?.onVisibleRangeChanged(
                                                        viewData.visibleRange
                                                    )
                                                }
                                            }
                                            is ViewIncomingNotification.MouseEngineEvent -> {
                                                viewBridge.interactor?.onMouseEvent(
                                                    notificationData.mouseEngineEvent
                                                )
                                            }
                                            is ViewIncomingNotification.PointerEngineEvent -> {
                                                viewBridge.interactor?.onPointerEvent(
                                                    notificationData.pointerEngineEvent
                                                )
                                            }
                                            is ViewIncomingNotification.PageProgressionTimelineRecalculated -> {
                                                viewBridge.interactor?.onPageProgressionTimelineChanged(
                                                    notificationData.pageProgressionTimeline
                                                )
                                            }
                                            is ViewIncomingNotification.PageProgressionTimelineRecalculating -> {
                                                viewBridge.interactor?.onDoubleChanged(
                                                    notificationData.progress
                                                )
                                            }
                                            is ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged -> {
                                                viewBridge.interactor?.onPageProgressionTimelineRangeChanged(
                                                    notificationData.visibleRange
                                                )
                                            }
                                            is ViewIncomingNotification.SelectionChanged -> {
                                                viewBridge.interactor?.onSelectionChanged(
                                                    notificationData.selectionChangedEvent
                                                )
                                            }
                                            is ViewIncomingNotification.NavigationIntent -> {
                                                viewBridge.interactor?.onNavigationIntent(
                                                    notificationData.navigationIntentEvent
                                                )
                                            }
                                            is ViewIncomingNotification.NavigationEndedEngineEvent -> {
                                                viewBridge.interactor?.onNavigationEnded(
                                                    notificationData.navigationEndedEvent
                                                )
                                            }
                                            is ViewIncomingNotification.NavigationStartedEngineEvent -> {
                                                viewBridge.interactor?.onNavigationStarted(
                                                    notificationData.navigationStartedEvent
                                                )
                                            }
                                            is ViewIncomingNotification.ActiveGestureTypeChanged -> {
                                                viewBridge.interactor?.onActiveGestureTypeChanged(
                                                    notificationData.event
                                                )
                                            }
                                            is ViewIncomingNotification.KeyboardEngineEvent -> {
                                                viewBridge.interactor?.onKeyboardEvent(
                                                    notificationData.event
                                                )
                                            }
                                            is ViewIncomingNotification.RendererScrollEndedEvent -> {
                                                viewBridge.interactor?.onRendererScrollEvent(
                                                    notificationData.event
                                                )
                                            }
                                            is ViewIncomingNotification.RendererScrollEvent -> {
                                                viewBridge.interactor?.onScrollEventNotified(
                                                    notificationData.eventType
                                                )
                                            }
                                            is ViewIncomingNotification.MediaElementEvent -> {
                                                viewBridge.interactor?.onMediaElementEvent(
                                                    notificationData.event
                                                )
                                            }
                                            is ViewIncomingNotification.SwipeNavigationGestureProgress -> {
                                                viewBridge.interactor?.onSwipeNavigationGestureProgress(
                                                    notificationData.event
                                                )
                                            }
                                            is ViewIncomingNotification.CopyEvent -> {
                                                viewBridge.interactor?.onCopyEvent(
                                                    notificationData.event
                                                )
                                            }
                                        }
                                    }
                                    is AnnotationLayerIncomingNotification -> {
                                        // Annotation events are routed by layer id to the
                                        // registered handler. An unknown layer id drops the event.
                                        val messageRouter = nativeBridge.messageRouter
                                        when (notificationData) {
                                            is AnnotationLayerIncomingNotification.ViewAnnotationClickEvent -> {
                                                messageRouter.handlers[notificationData.layerId]
                                                    ?.onMouseEventDispatched(
                                                        notificationData.viewAnnotationId,
                                                        notificationData.clickEvent
                                                    )
                                            }
                                            is AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent -> {
                                                messageRouter.handlers[notificationData.layerId]
                                                    ?.onMouseEvent(
                                                        notificationData.viewAnnotationId,
                                                        notificationData.contextMenuEvent
                                                    )
                                            }
                                            is AnnotationLayerIncomingNotification.ViewAnnotationInView -> {
                                                messageRouter.handlers[notificationData.layerId]
                                                    ?.onButtonStateChanged(
                                                        notificationData.viewAnnotationId,
                                                        notificationData.inView
                                                    )
                                            }
                                        }
                                    }
                                    is SyncMediaIncomingNotification -> {
                                        // Each sync media branch looks up the player by id and
                                        // ignores ids that have no player.
                                        val controller = nativeBridge.consoleSink
                                        when (notificationData) {
                                            is SyncMediaIncomingNotification.PausedEvent -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                // A pause is applied only if no newer command was
                                                // issued after the page produced the event, and only
                                                // if the player is not already paused. For example,
                                                // with commandCounter 5, an event carrying counter 4
                                                // is ignored, while counter 5 or 6 passes.
                                                if (
                                                    player != null &&
                                                    player.commandCounter <= notificationData.pausedStateCounter &&
                                                    !player.paused
                                                ) {
                                                    player.paused = true
                                                    // Listeners are copied before iterating, so a
                                                    // listener that adds or removes listeners during
                                                    // onPaused() does not disturb the loop.
                                                    player.playerEventListeners.toList().forEach {
                                                        it.onPaused()
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.PlayEvent -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                // Uses the same counter rule as pauses, but acts
                                                // only while the player is paused, so repeated play
                                                // events notify once.
                                                if (
                                                    player != null &&
                                                    player.commandCounter <= notificationData.pausedStateCounter &&
                                                    player.paused
                                                ) {
                                                    player.paused = false
                                                    player.playerEventListeners.toList().forEach {
                                                        it.onPlay()
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Ready -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                player?.let {
                                                    // Both waiting flags are cleared before listeners
                                                    // run, so listeners see a consistent ready state.
                                                    it.ready = true
                                                    it.waitingForMediaObjectRenderers = false
                                                    it.waitingForViewSynchronization = false
                                                    it.playerEventListeners.forEach {
                                                        it.onReady()
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Waiting -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val event = notificationData.event
                                                player?.let {
                                                    // The player is marked not ready, and the two
                                                    // waiting reasons are copied from the event before
                                                    // listeners are told.
                                                    it.ready = false
                                                    it.waitingForMediaObjectRenderers =
                                                        event.waitingForMediaObjectRenderers
                                                    it.waitingForViewSynchronization =
                                                        event.waitingForReaderViewSynchronization

                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onWaiting(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.SegmentDurationChanged -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val event = notificationData.event
                                                player?.let {
                                                    // The segment at the event's index is replaced with
                                                    // a copy that carries the new duration and the FIXED
                                                    // duration type. An index outside the list throws
                                                    // from the list access.
                                                    it.timeline.segments[event.segmentIndex] =
                                                        it.timeline.segments[event.segmentIndex].copy(
                                                            event.newDurationMs,
                                                            SyncMediaSegmentDurationType.FIXED
                                                        )

                                                    // The total is adjusted by the difference instead of
                                                    // being recomputed. For example, a total of 60000
                                                    // with a segment changing from 3000 to 4500 becomes
                                                    // 61500.
                                                    it.timeline.approximateDurationMs =
                                                        it.timeline.approximateDurationMs + event.newDurationMs - event.oldDurationMs

                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onSegmentDurationChanged(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.TimelinePositionChanged -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val event = notificationData.event
                                                player?.let {
                                                    // Read before the position fields change, so the end
                                                    // check below compares the earlier state with the
                                                    // new position.
                                                    val wasAtEnd = it.atEnd

                                                    it.currentTimelinePosition =
                                                        event.syncMediaTimelinePosition
                                                    it.currentApproximateElapsedTimeMs =
                                                        event.approximateElapsedTimeMs

                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onTimelinePositionChanged(
                                                            event.syncMediaTimelinePosition,
                                                            it.approximateElapsedTimeMs
                                                        )
                                                    }

                                                    // The end is reached when the segment index equals
                                                    // the segment count, one past the last valid index.
                                                    // For example, with 4 segments the end index is 4.
                                                    // onEndReached fires only when wasAtEnd was false.
                                                    if (!wasAtEnd && it.timelinePosition.segmentIndex == it.timeline.segments.size) {
                                                        it.playerEventListeners.forEach { listener ->
                                                            listener.onEndReached()
                                                        }
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Seeked -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val event = notificationData.event
                                                player?.let {
                                                    // Seeked clears the player's seeking state and
                                                    // Seeking sets it, in both cases before listeners
                                                    // are notified.
                                                    it.setSeeking(false)
                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onSeeked(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Seeking -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val event = notificationData.event
                                                player?.let {
                                                    it.setSeeking(true)
                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onSeeking(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.SegmentActive -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val event = notificationData.event
                                                player?.let {
                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onSegmentActive(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val state = notificationData.state
                                                player?.let {
                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onReaderViewSynchronizationStateChanged(
                                                            state
                                                        )
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Error -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val event = notificationData.event
                                                player?.let {
                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onError(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.RangeEndReached -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val pausedStateCounter =
                                                    notificationData.pausedStateCounter
                                                val paused = notificationData.paused
                                                val rangeRemoved = notificationData.rangeRemoved
                                                val event = notificationData.eventData

                                                player?.let {
                                                    // A page-side pause is mirrored only if the pause
                                                    // happened, the player is not already paused, and
                                                    // the event's counter exactly equals commandCounter.
                                                    // This is stricter than PausedEvent, so any command
                                                    // issued after the event keeps the player playing.
                                                    val shouldPause =
                                                        paused && !it.paused && pausedStateCounter == it.commandCounter
                                                    if (shouldPause) {
                                                        it.paused = true
                                                    }

                                                    // The active range is cleared only if the page
                                                    // removed it and its id matches rangeCounter. An
                                                    // event about an older range therefore leaves a
                                                    // newer range in place.
                                                    if (rangeRemoved && event.playbackRange.id == it.rangeCounter) {
                                                        it.playbackRange = null
                                                    }

                                                    // The order is: player state updated, range
                                                    // listeners told, then pause listeners. Range
                                                    // listeners therefore already see the paused flag
                                                    // and the cleared range.
                                                    it.rangeEventListeners.forEach { listener ->
                                                        listener.onPlaybackRangeEndReached(event)
                                                    }

                                                    if (shouldPause) {
                                                        it.playerEventListeners.toList().forEach { listener ->
                                                            listener.onPaused()
                                                        }
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.RangeRemoved -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val pausedStateCounter =
                                                    notificationData.pausedStateCounter
                                                val paused = notificationData.paused
                                                val event = notificationData.eventData

                                                player?.let {
                                                    val shouldPause =
                                                        paused && !it.paused && pausedStateCounter == it.commandCounter
                                                    if (shouldPause) {
                                                        it.paused = true
                                                    }

                                                    // Removal is implied by the event type here, so only
                                                    // the id check applies.
                                                    if (event.playbackRange.id == it.rangeCounter) {
                                                        it.playbackRange = null
                                                    }

                                                    it.rangeEventListeners.forEach { listener ->
                                                        listener.onPlaybackRangeRemoved(event)
                                                    }
                                                    if (shouldPause) {
                                                        it.playerEventListeners.toList().forEach { listener ->
                                                            listener.onPaused()
                                                        }
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.SegmentFinished -> {
                                                val player =
                                                    controller.getMediaTrack(notificationData.playerId)
                                                val event = notificationData.event
                                                player?.let {
                                                    it.playerEventListeners.forEach { listener ->
                                                        listener.onSegmentFinished(event)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    is TtsIncomingNotification -> {
                                        // TTS commands address synthesizers by id. Unknown ids are
                                        // ignored.
                                        val ttsController = nativeBridge.lifecycleSink
                                        when (notificationData) {
                                            is TtsIncomingNotification.Play -> {
                                                ttsController.synthesizers[notificationData.ttsSynthesizerId]
                                                    ?.play()
                                            }
                                            is TtsIncomingNotification.AddUtterance -> {
                                                ttsController.synthesizers[notificationData.ttsSynthesizerId]
                                                    ?.addUtterance(notificationData.utteranceData)
                                            }
                                            is TtsIncomingNotification.ClearAndPause -> {
                                                ttsController.synthesizers[notificationData.ttsSynthesizerId]
                                                    ?.clearAndPause()
                                            }
                                            is TtsIncomingNotification.Destroy -> {
                                                // The synthesizer is released before its entry is
                                                // dropped. Removing a missing id changes nothing.
                                                val synthesizerId =
                                                    notificationData.ttsSynthesizerId
                                                ttsController.synthesizers[synthesizerId]?.destroy()
                                                ttsController.synthesizers.remove(synthesizerId)
                                            }
                                            is TtsIncomingNotification.Pause -> {
                                                ttsController.synthesizers[notificationData.ttsSynthesizerId]
                                                    ?.pause()
                                            }
                                            is TtsIncomingNotification.SetMuted -> {
                                                ttsController.synthesizers[notificationData.ttsSynthesizerId]
                                                    ?.setMuted(notificationData.muted)
                                            }
                                            is TtsIncomingNotification.SetPlaybackRate -> {
                                                ttsController.synthesizers[notificationData.ttsSynthesizerId]
                                                    ?.setPlaybackRate(notificationData.playbackRate)
                                            }
                                            is TtsIncomingNotification.SetVolume -> {
                                                ttsController.synthesizers[notificationData.ttsSynthesizerId]
                                                    ?.setVolume(notificationData.volume)
                                            }
                                        }
                                    }
                                    is ReaderPublicationIncomingNotification -> {
                                        // Progress updates go to callbacks keyed by timeline id.
                                        // Storage changes are applied to the local copy of
                                        // publication storage.
                                        val readerBridge = nativeBridge.eventRouter
                                        when (notificationData) {
                                            is ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress -> {
                                                // The callback registered for this timeline id
                                                // receives the progress value. With no callback for
                                                // the id, the value is dropped.
                                                readerBridge.pendingFunctions[notificationData.timelineId]?.invoke(
                                                    notificationData.progress
                                                )
                                            }
                                            is ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress -> {
                                                readerBridge.pendingFunctions[notificationData.syncMediaTimelineId]?.invoke(
                                                    notificationData.progress
                                                )
                                            }
                                            is ReaderPublicationIncomingNotification.StorageChanged -> {
                                                // Only EPUB publications are handled. If
                                                // createReader2 returns null or another type, the
                                                // branch ends here.
                                                readerBridge.interactor?.createReader2(
                                                    notificationData.publicationId
                                                )
                                                    ?.let {
                                                        if (it is EpubReaderPublicationImpl) {
                                                            it
                                                        } else {
                                                            null
                                                        }
                                                    }?.let { readerPublication ->
                                                        val event = notificationData.event
                                                        // The cast throws ClassCastException if the storage
                                                        // area is a different implementation.
                                                        val storageArea =
                                                            readerPublication.readerPublicationStorage.getStorageArea(
                                                                event.storageAreaType
                                                            ) as ReaderStorageArea
                                                        val key = event.key
                                                        val newValue = event.newValue
                                                        // Applies the change event to the local copy. A null
                                                        // key clears the whole area, and a null new value
                                                        // removes the key. Otherwise the key is set: key "a"
                                                        // with value "b" stores "b" under "a".
                                                        if (key == null) {
                                                            storageArea.items.clear()
                                                        } else if (newValue == null) {
                                                            storageArea.items.remove(key)
                                                        } else {
                                                            storageArea.items[key] = newValue
                                                        }

                                                        // Listeners run after the local copy is updated, so
                                                        // they read the new contents.
                                                        readerPublication.storageChangedListeners.forEach {
                                                            it.onPublicationStorageChanged(event)
                                                        }
                                                    }
                                            }
                                        }
                                    }
                                    is SearchIncomingNotification ->
                                        when (notificationData) {
                                            is SearchIncomingNotification.AgentReplaceAnnotations -> {
                                                // Search agent updates go to the resource sink's
                                                // interactor with agent id, publication id and
                                                // document index. With no interactor, nothing is
                                                // delivered.
                                                nativeBridge.resourceSink.interactor?.onSearchResults(
                                                    notificationData.agentId,
                                                    notificationData.publicationId,
                                                    notificationData.readerDocumentIndex,
                                                    notificationData.items
                                                )
                                            }
                                            is SearchIncomingNotification.AgentRemoveAnnotations -> {
                                                nativeBridge.resourceSink.interactor?.onSearchProgress(
                                                    notificationData.agentId,
                                                    notificationData.publicationId,
                                                    notificationData.readerDocumentIndex
                                                )
                                            }
                                        }
                                    is NativeAudioPlayerIncomingNotification ->
                                        when (notificationData) {
                                            is NativeAudioPlayerIncomingNotification.Pause -> {
                                                // Native audio player commands go to the storage
                                                // sink's player, if one is set. Each command calls
                                                // the player method of the matching name.
                                                nativeBridge.storageSink.player?.pause2()
                                            }
                                            is NativeAudioPlayerIncomingNotification.Play -> {
                                                nativeBridge.storageSink.player?.play2()
                                            }
                                            is NativeAudioPlayerIncomingNotification.Seek -> {
                                                nativeBridge.storageSink.player?.seekToTimelinePosition2(
                                                    notificationData.seekStateId,
                                                    notificationData.timelinePosition
                                                )
                                            }
                                            is NativeAudioPlayerIncomingNotification.SetMuted -> {
                                                nativeBridge.storageSink.player?.setMuted2(
                                                    notificationData.muted
                                                )
                                            }
                                            is NativeAudioPlayerIncomingNotification.SetPlaybackRate -> {
                                                nativeBridge.storageSink.player?.setPlaybackRate2(
                                                    notificationData.playbackRate
                                                )
                                            }
                                            is NativeAudioPlayerIncomingNotification.SetVolume -> {
                                                nativeBridge.storageSink.player?.setVolume2(
                                                    notificationData.volume
                                                )
                                            }
                                        }
                                }
                            }
                            // Replies to requests the native side sent earlier, matched by call id
                            // against pendingRequests. An id with no pending entry is ignored.
                            NativeEnvelopeType.RESPONSE_SUCCESS,
                            NativeEnvelopeType.RESPONSE_ERROR -> {
                                val callId = nativeNotification.id
                                val deferred = nativeBridge.pendingRequests[callId]
                                if (deferred != null) {
                                    if (nativeNotification.type == NativeEnvelopeType.RESPONSE_SUCCESS) {
                                        // Success completes the waiting deferred with the
                                        // envelope's data.
                                        deferred.complete(nativeNotification.data)
                                    } else {
                                        val errorResponse = nativeNotification.data
                                        // Error data that is a NativeBridgeErrorResponse becomes a
                                        // TelnetroException. Any other payload fails the caller
                                        // with a ClassCastException.
                                        if (errorResponse is NativeBridgeErrorResponse) {
                                            deferred.completeExceptionally(
                                                errorResponse.toTelnetroException()
                                            )
                                        } else {
                                            deferred.completeExceptionally(
                                                ClassCastException("bad response type")
                                            )
                                        }
                                    }

                                    // Removed after completion, so each call id resolves only
                                    // once. A repeated response with the same id finds no entry.
                                    nativeBridge.pendingRequests.remove(callId)
                                }
                            }
                        }
                    }
                }),
                "__telnetroAndroid"
            )
        }

        // Loaded through the asset loader's /assets/ handler on the reader host, after the
        // JavaScript interface has been added.
        webView?.loadUrl("https://app.reader.example/assets/com_telnetro/index.html")
    }

    /**
     * Tears the view down in a fixed order. Afterwards webView is null, so the methods that depend
     * on the WebView do nothing.
     */
    public fun destroy() {
        (readingSystemEngine as? ReadingSystemEngineImpl)?.let {
            // Removes the engine's listener from the shared license manager, so the manager no
            // longer calls into this engine.
            it.licenseManager.listeners.remove(it.licenseListener)
        }

        // Remove layout references
        removeAllViews()

        // Clear webview
        webView?.apply {
            // By this point removeAllViews() has taken the WebView out of the hierarchy.
            // about:blank replaces the reader page before the WebView is paused and destroyed.
            clearHistory()
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            destroy()
        }

        // Clear the publication registry
        publicationRegistry.apply {
            // Drops every registered publication and resource source, so later page requests
            // through the handlers find nothing.
            publications.clear()
            dataSources.clear()
            resourceProviders.clear()
            sessionOptions.clear()
        }

        // Destroy the native bridge
        nativeBridge.runIfNotDestroyed(BridgeDestroyAction(nativeBridge))

        // Release the action mode callbacks and the web view
        contentWebView?.let {
            // Clearing the callbacks releases the host's lambdas held by the content view.
            it.onPrepareActionModeCallback = null
            it.onActionItemClickedCallback = null
        }
        // After this, webView returns null, so any send or incoming envelope posted earlier does
        // nothing when it runs.
        contentWebView = null
    }
}
