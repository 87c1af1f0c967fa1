package com.telnetro.readingsystem.audio

/**
 * Use this class for configuring the audio player.
 *
 * @param audioTimeline Audio timeline specifying resources and segments for audio playback.
 * @param mediaSessionMetadata Metadata for configuring the media session.
 * @param mediaCommands Commands for controlling playback from the media session.
 * @param mediaSessionTimelineMode The way the player will interact with the media session regarding the handling of the current player's range. Defaults to [MediaSessionTimelineMode.FullTimeline].
 */
data class TelnetroAudioPlayerConfig(
  val audioTimeline: AudioTimeline,
  val mediaSessionMetadata: TelnetroMediaSessionMetadata,
  val mediaCommands: TelnetroMediaCommands,
  val mediaSessionTimelineMode: MediaSessionTimelineMode = MediaSessionTimelineMode.FullTimeline
)
