/*
 * Holds the process-wide audio state in one singleton and exposes three suspend operations that
 * read it. replaceEngine swaps the player engine under a mutex. loadTimeline needs appContext to
 * build an AudioTimeline and then frees the ExoPlayer used to probe durations. loadPublication
 * needs the initialized flag and turns an EPUB media-overlay config into an AudioPublication2.
 * Callers must set appContext, and set initialized to true, before the matching loader can
 * succeed; otherwise those loaders return an uninitialized-engine error.
 */
package app.audio

import android.content.Context
import app.license.LicenseManager
import app.navigation2.AudioPublication2
import app.navigation2.PublicationNavigationWithTimelinePositions
import app.reader.EpubReaderPublicationImpl
import app.reader.SyncMediaTimelineBridge
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.audio.AudioTimeline
import com.telnetro.readingsystem.audio.TelnetroAudioPlayerException
import com.telnetro.readingsystem.exception.AudioReadingSystemEngineUninitializedException
import com.telnetro.readingsystem.formatadapter.epub.EpubAudioPublication
import com.telnetro.readingsystem.formatadapter.epub.EpubMediaOverlayLoadConfig
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioDocument
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AudioSessionManager {
    /**
     * SessionOpener registers reading sessions through this; while it is null, registration is
     * silently skipped.
     */
    var session: LicenseManager? = null
    /**
     * loadTimeline returns an uninitialized error while this is null.
     */
    var appContext: Context? = null

    /**
     * Current engine; only replaceEngine assigns it, and always while holding engineLock.
     */
    var engine: TelnetroAudioPlayerImpl? = null
    /**
     * The gate checked first by loadPublication.
     */
    var initialized = false
    /**
     * Serializes replaceEngine so two swaps cannot destroy or publish engines over each other.
     */
    val engineLock = Mutex()
    /**
     * Goes back to false only after a successful swap; a failed initialize leaves it true with
     * engine null.
     */
    var replacing = false

    /**
     * Returns the new engine wrapped in Success, or the initialize error unchanged.
     */
    suspend fun replaceEngine(factory: AudioEngineFactory): TelnetroResult<Any?> {
        engineLock.withLock {
            replacing = true
            // The old engine is destroyed and cleared before the new one is built, so two engines
            // never coexist.
            engine?.destroy()
            engine = null

            // Calls AudioEngineFactory.invoke.
            val newEngine = factory()
            val result = newEngine.initialize()

            // Only an engine that initialized successfully is published; a failed one is not kept.
            if (result is TelnetroResult.Success) {
                engine = newEngine
                replacing = false
                return TelnetroResult.Success(newEngine)
            }

            return result
        }
    }

    suspend fun loadTimeline(
        wpAudioChapterDocuments: List<WpAudioDocument>,
        wpAudioSyncChapterDocuments: List<WpAudioDocument>,
        resourceProvider: ResourceProvider,
        publicationId: String,
    ): TelnetroResult<out AudioTimeline> {
        val context = appContext ?: return TelnetroResult.Error(
            AudioReadingSystemEngineUninitializedException(),
        )
        // The builder carries the resource provider and context that the fallback duration reader
        // below reuses.
        val timelineBuilder = AudioTimelineBuilder(resourceProvider, context)
        val timelineResult = timelineBuilder.buildTimeline(
            wpAudioChapterDocuments = wpAudioChapterDocuments,
            wpAudioSyncChapterDocuments = wpAudioSyncChapterDocuments,
            publicationId = publicationId,
        )
        // Takes the builder's duration reader, or creates one and stores it on the builder. A
        // freshly created reader has no ExoPlayer yet, so the release step below has nothing to do
        // in that case.
        val durationReader = timelineBuilder.durationReader ?: AudioSourcePlayer(
            timelineBuilder.resourceProvider,
            timelineBuilder.context,
        ).also {
            timelineBuilder.durationReader = it
        }
        // Releases the probe ExoPlayer after the timeline is built, so it does not outlive this
        // call; the isReleased check avoids releasing it twice.
        durationReader.player?.also {
            if (!it.isReleased) {
                it.release()
            }
        }
        // The timeline result is returned whether it succeeded or failed; the player cleanup
        // happens either way.
        return timelineResult
    }

    suspend fun loadPublication(
        mediaOverlayLoadConfig: EpubMediaOverlayLoadConfig,
    ): TelnetroResult<EpubAudioPublication> {
        if (!initialized) {
            return TelnetroResult.Error(
                AudioReadingSystemEngineUninitializedException(),
            )
        }

        // Checks run in order and the first failure returns early: initialized flag, publication
        // implementation, timeline implementation, resource provider, then the navigation fetch.
        val epubReaderPublication = (mediaOverlayLoadConfig.epubReaderPublication as? EpubReaderPublicationImpl)
            ?: return TelnetroResult.Error(
                TelnetroAudioPlayerException.InvalidPublicationImplementation(
                    "The provided EpubReaderPublication implementation was not created by the Telnetro library",
                ),
            )

        val syncMediaTimeline = (
                mediaOverlayLoadConfig.timeline
                        as? SyncMediaTimelineBridge
                )
            ?: return TelnetroResult.Error(
                TelnetroAudioPlayerException.InvalidSyncMediaTimelineImplementation(
                    "The provided SyncMediaPlayer implementation was not created by the Telnetro library",
                ),
            )

        val resourceProvider = epubReaderPublication.resourceProvider
            ?: return TelnetroResult.Error(
                TelnetroAudioPlayerException.MissingResourceProvider(
                    "The provided EpubReaderPublication is missing the resourceProvider. " +
                            "Set TelnetroFramework.useNativeResourceProvider to true.",
                ),
            )

        // The navigation fetch is keyed by the sync timeline's channelId; an Error from it is
        // passed through unchanged.
        return when (
            val result = epubReaderPublication.fetchPublicationNavigation2(syncMediaTimeline.channelId)
        ) {
            is TelnetroResult.Success<PublicationNavigationWithTimelinePositions> -> {
                // Combines the sync timeline's duration, segments and media objects with the
                // fetched navigation positions and the reader's position map into a single
                // NavigationTimeline.
                TelnetroResult.Success(
                    AudioPublication2(
                        id = mediaOverlayLoadConfig.epubReaderPublication.sourcePublication.hashSignature,
                        metadata = mediaOverlayLoadConfig.epubReaderPublication.sourcePublicationMetadata,
                        timeline = NavigationTimeline(
                            durationMs = syncMediaTimeline.approximateDurationMs,
                            segments = syncMediaTimeline.segments,
                            mediaObjects = syncMediaTimeline.mediaObjects,
                            resourceProvider = resourceProvider,
                            timelineData = syncMediaTimeline.timelineData,
                            navItemPositions = result.data.navItemTimelinePositionMappings,
                            readerPositionMap = epubReaderPublication.sourcePublication.positionMap
                        ),
                        publicationNavigation2 = result.data.publicationNavigation
                    )
                )
            }

            is TelnetroResult.Error -> result
        }
    }
}
