/*
 * Builds one instance of each reader bridge channel, exposes some as public properties and four
 * through the ReadingSystemModules getters, and keeps all eleven in one list. That list lets a
 * single request sender be wired into every channel, and lets every channel be reset together.
 */
package app.channel

import app.bridge2.NativeBridgeRequestSender

class ReaderComponents: ReadingSystemModules {

    val navigation = ViewBridge()
    val bookmarks = RandomAccessDataSourceChannel()
    val timeline = ReaderPublicationBridge()
    val annotations = ReadingSystemEngineBridge()
    val playback = AnnotationLayerChannel()

    private val highlights = ResourceProviderBridge()
    private val contentBlocks = SyncMediaController()
    private val mediaOverlay = TtsSynthesizerRegistry()
    private val preferences = ContentPositionTimelineChannel()
    val search = SearchController2()

    private val tts = NativeAudioPlayerChannel()

    override fun getViewportController() = highlights
    override fun getSearchController() = contentBlocks
    override fun getPageNavigator() = mediaOverlay
    override fun getAnnotationController() = preferences

    /**
     * Each channel field appears here exactly once; a channel left out would get no bridgeInput
     * from setInput and would not be reset by destroy.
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
     * Call this before any channel sends a request, since channels such as SearchController2 send
     * through bridgeInput.
     */
    fun setInput(input: NativeBridgeRequestSender) {
        modules.forEach {
            it.bridgeInput = input
        }
    }

    override fun getNativeAudioPlayerChannel() = tts

    override fun destroy() {
        modules.forEach{
            it.onReset()
        }
    }
}
