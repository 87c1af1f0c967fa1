/*
 * Exposes the owner player's media session controls. Listener registration and timeline mode
 * changes are silently ignored while the player is destroyed or initializing. Commands and
 * metadata are read from MediaSessionController but written to the owner player. Timeline sections
 * are rebuilt on each request from the current mode's section starts and the end position of the
 * audio timeline's index. The previous and next lookups find the active section in that rebuilt
 * list by equality.
 */
package app.audio

import com.telnetro.readingsystem.audio.TelnetroMediaCommands
import com.telnetro.readingsystem.audio.TelnetroMediaSession
import com.telnetro.readingsystem.audio.TelnetroMediaSessionMetadata
import com.telnetro.readingsystem.audio.MediaSessionTimelineMode
import com.telnetro.readingsystem.audio.MediaSessionTimelineSectionChangedListener
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import playback.MediaSessionController

internal class TelnetroMediaSessionAdapter(private val ownerPlayer: TelnetroAudioPlayerImpl) : TelnetroMediaSession {

    override fun addMediaSessionTimelineSectionChangedListener(listener: MediaSessionTimelineSectionChangedListener) {
        if (ownerPlayer.destroyed || ownerPlayer.initializing) {
            return
        }

        val sectionListeners = ownerPlayer.session.sectionListeners
        // Keeps the listener list free of duplicates.
        if (!sectionListeners.contains(listener)) {
            sectionListeners.add(listener)
        }
    }

    override fun removeMediaSessionTimelineSectionChangedListener(listener: MediaSessionTimelineSectionChangedListener) {
        if (ownerPlayer.destroyed || ownerPlayer.initializing) {
            return
        }

        ownerPlayer.session.sectionListeners.remove(listener)
    }

    /**
     * The !! throws if MediaSessionController holds no commands yet.
     */
    override fun getMediaCommands(): TelnetroMediaCommands = MediaSessionController.mediaCommands!!

    override fun setMediaCommands(value: TelnetroMediaCommands) {
        ownerPlayer.mediaCommands = value
    }

    override fun setMediaSessionTimelineMode(mode: MediaSessionTimelineMode) {
        if (ownerPlayer.destroyed || ownerPlayer.initializing) {
            return
        }

        (ownerPlayer.audioTimeline as? BaseAudioTimeline)?.index?.let {
            // Runs only when the timeline is a BaseAudioTimeline with a non-null index. The mode
            // is sanitized against the index end position before it is stored, then a command asks
            // the session to refresh.
            MediaSessionController.timelineMode = TimelineRanges.sanitizeSections(mode, it.endPosition())
            ownerPlayer.session.mediaController.mediaController.sendCommand(
                "COMMAND_FORCE_UPDATE_TELNETRO_MEDIA_SESSION",
                null,
                null,
            )
        }
    }

    override fun getMetadata(): TelnetroMediaSessionMetadata = MediaSessionController.sessionMetadata!!

    override fun setMetadata(value: TelnetroMediaSessionMetadata) {
        ownerPlayer.mediaSessionMetadata = value
    }

    override fun getTimelineMode(): MediaSessionTimelineMode {
        // Falls back to the full timeline when no mode has been set.
        return MediaSessionController.timelineMode ?: MediaSessionTimelineMode.FullTimeline
    }

    override fun getActiveTimelineSection(): SyncMediaTimelineRangeData? {
        return ownerPlayer.session.sectionRange
    }

    override fun getPreviousTimelineSection(): SyncMediaTimelineRangeData? {
        val currentRange = getActiveTimelineSection() ?: return null
        val sections = getTimelineSections() ?: return null

        // Returns null when there is no active section, no section list, or the active section is
        // not in the list; an active section at index 0 has no previous one.
        val currentIndex = sections.indexOf(currentRange).takeIf { it != -1 } ?: return null
        if (currentIndex == 0) return null

        return sections[currentIndex - 1]
    }

    override fun getNextTimelineSection(): SyncMediaTimelineRangeData? {
        val currentRange = getActiveTimelineSection() ?: return null
        val sections = getTimelineSections() ?: return null
        val currentIndex = sections.indexOf(currentRange).takeIf { it != -1 } ?: return null
        // The last section has no next one.
        if (currentIndex == sections.lastIndex) return null

        return sections[currentIndex + 1]
    }

    override fun getTimelineSections(): List<SyncMediaTimelineRangeData>? {
        // Returns null when the timeline is not a BaseAudioTimeline or has no index.
        return (ownerPlayer.audioTimeline as? BaseAudioTimeline)?.index?.let {
            TimelineRanges.buildTimelineRanges(
                sectionStartPositions = getTimelineMode().getSectionStartPositions(),
                timelineEnd = it.endPosition(),
            )
        }
    }
}
