/*
 * Wraps an audio EPUB publication whose navigation is supplied up front. The constructor copies
 * the given navigation data into a PublicationNavigation tied to the hash signature. Both fetch
 * variants hand back that same prebuilt object without loading anything. The callback form routes
 * the result through ResultLauncher on a Main-dispatcher scope, while the suspend form returns it
 * directly.
 */
package app.navigation2

import app.audio.NavigationTimeline
import app.navigation.ResultLauncher
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.EpubPublicationMetadata
import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubAudioPublication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class AudioPublication2(
    override val hashSignature: String,
    override val metadata: EpubPublicationMetadata,
    override val timeline: NavigationTimeline,
    publicationNavigationData: ReaderPublicationNavigation,
) : EpubAudioPublication {
    /**
     * Built once at construction, so both fetch methods return this same instance.
     */
    private val navigation = PublicationNavigation.PublicationNavigationFactory.create(
        publicationNavigationData,
        hashSignature,
    )

    override fun fetchPublicationNavigation(
        onSuccess: (ReaderPublicationNavigation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // The fetch is essentially synchronous because the entire navigation is provided on initialization
        val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
        // A new Main-dispatcher scope is created on each call, and the block always yields Success
        // with the prebuilt navigation.
        ResultLauncher.runBlockWithResult(
            coroutineScope,
            block = {
                TelnetroResult.Success(
                    navigation,
                )
            },
            onSuccess,
            onError,
        )
    }

    override suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigation> {
        // The fetch is essentially synchronous because the entire navigation is provided on initialization

        return TelnetroResult.Success(
            navigation,
        )
    }
}
