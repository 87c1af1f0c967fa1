/*
 * Exposes the player's media session as get/set pairs for commands, metadata and timeline mode,
 * plus an add/remove pair for section-change listeners. A listener stays registered until it is
 * removed with the same instance. The getter for the mode is getTimelineMode while the setter is
 * setMediaSessionTimelineMode.
 */
package com.telnetro.readingsystem.audio

import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData

/**
 * The Android media session of a [TelnetroAudioPlayer]: its metadata, its commands and the
 * timeline sections it skips between.
 */
interface TelnetroMediaSession {
    fun addMediaSessionTimelineSectionChangedListener(listener: MediaSessionTimelineSectionChangedListener)

    fun removeMediaSessionTimelineSectionChangedListener(listener: MediaSessionTimelineSectionChangedListener)

    fun getMediaCommands(): TelnetroMediaCommands

    fun setMediaCommands(value: TelnetroMediaCommands)

    fun getMetadata(): TelnetroMediaSessionMetadata

    fun setMetadata(value: TelnetroMediaSessionMetadata)

    fun getTimelineMode(): MediaSessionTimelineMode

    fun setMediaSessionTimelineMode(mode: MediaSessionTimelineMode)

    /**
     * All four section getters return nullable types, so callers must handle the case where no
     * section or section list is available.
     */
    fun getActiveTimelineSection(): SyncMediaTimelineRangeData?

    fun getPreviousTimelineSection(): SyncMediaTimelineRangeData?

    fun getNextTimelineSection(): SyncMediaTimelineRangeData?

    fun getTimelineSections(): List<SyncMediaTimelineRangeData>?
}
