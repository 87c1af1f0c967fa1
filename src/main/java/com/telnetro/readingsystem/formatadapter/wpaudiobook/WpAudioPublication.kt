package com.telnetro.readingsystem.formatadapter.wpaudiobook

import android.net.Uri
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.audio.AudioPublication
import com.telnetro.readingsystem.audio.AudioTimeline

/**
 * An audio publication read from a web publications manifest. Its spine holds only WpAudioDocument
 * entries.
 */
interface WpAudioPublication : AudioPublication {
    /**
     * An interface that provides access to the manifest resources, for example the navigation
     * document.
     */
    val backingResourceProvider: ResourceProvider

    /**
     * The URL that points to the navigation resource inside the `backingResourceProvider`.
     */
    val navigationResourceUrl: Uri

    /**
     * The conformance profiles of the publication.
     */

    val profiles: List<String>

    /**
     * The web publications manifest, in parsed form.
     */
    val manifest: WpManifest
    /**
     * The URL of the cover image.
     */
    val coverImageUrl: String

    /**
     * The spine resource handles of the publication, as parsed from the web publications
     * manifest.
     */
    val spine: List<WpAudioDocument>

    /**
     * Takes WpAudioDocument items, the same type as the spine. The timeline inside the result is
     * nullable, so callers must handle a result that holds null.
     */
    suspend fun createAudioTimeline(
        audioDocuments: List<WpAudioDocument>,
    ): TelnetroResult<AudioTimeline?>
}
