package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.audio.AudioPublication
import com.telnetro.readingsystem.audio.AudioTimeline
import com.telnetro.readingsystem.base.EpubPublicationMetadata

/**
 * An EPUB with media overlays, loaded for audio-only playback.
 *
 * @property timeline The audio timeline of the media overlays.
 */
interface EpubAudioPublication : AudioPublication {
    override val metadata: EpubPublicationMetadata

    val timeline: AudioTimeline
}
