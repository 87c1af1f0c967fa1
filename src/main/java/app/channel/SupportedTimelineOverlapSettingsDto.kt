package app.channel

import com.fasterxml.jackson.core.JsonGenerator

/**
 * One entry of the timeline overlap settings a native audio player supports, sent with a sync
 * media player's initial state. The sources name no settings, so an entry writes no fields.
 */
class SupportedTimelineOverlapSettingsDto {
    fun serialize(generator: JsonGenerator) {
    }
}
