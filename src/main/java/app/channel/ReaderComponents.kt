package app.channel

import app.bridge2.NativeBridgeRequestSender

class ReaderComponents: ReadingSystemModules {

    private val navigation = ViewBridge()
    private val bookmarks = RandomAccessDataSourceChannel()
    private val timeline = ReaderPublicationBridge(0)
    private val annotations = ReadingSystemEngineBridge()
    private val playback = AnnotationLayerChannel()

    private val highlights = ResourceProviderBridge()
    private val contentBlocks = SyncMediaController()
    private val mediaOverlay = TtsSynthesizerRegistry()
    private val preferences = ContentPositionTimelineChannel()
    private val search = SearchController2()

    private val tts = NativeAudioPlayerChannel()

    fun getNavigation() = navigation
    fun getTimeline() = timeline
    fun getBookmarks() = bookmarks

    override fun getViewportController() = highlights
    override fun getSearchController() = contentBlocks
    override fun getPageNavigator() = mediaOverlay
    override fun getAnnotationController() = preferences

    /**
     * Every channel must appear here, because only listed channels receive the request sender in
     * setInput and get reset in destroy.
     */
    private val modules = listOf(
        navigation,
        bookmarks,
        timeline,
        annotations,
        playback,
        contentBlocks,
        highlights,
        mediaOverlay,
        preferences,
        search,
        tts
    )

    /**
     * Call before any channel sends a request, since every channel sends through its bridgeInput.
     */
    fun setInput(input: NativeBridgeRequestSender) {
        modules.forEach {
            it.bridgeInput = input
        }
    }

    fun getAnnotations() = annotations
    fun getPlayback() = playback
    fun getSearch() = search
    override fun getNativeAudioPlayerChannel() = tts

    /**
     * Resets channels in list order; the same channel instances are kept afterwards.
     */
    override fun destroy() {
        modules.forEach{
            it.onReset()
        }
    }
}
