package com.telnetro.readingsystem.audio

/**
 * Told when the media session moves to another timeline section.
 */
interface MediaSessionTimelineSectionChangedListener {
    fun onMediaSessionTimelineSectionChanged(event: MediaSessionTimelineSectionChangedEventData)
}
