package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.engine.SyncMediaAudioRendererOptions

/**
 * The options object used in calls to [TextPublication.setMediaOverlaySyncMediaTimelineConfiguration].
 *
 * @param audioRendererOptions Options for the audio renderer of the sync media timeline.
 */
class MediaOverlaySyncMediaTimelineConfiguration(
	val audioRendererOptions: SyncMediaAudioRendererOptions = SyncMediaAudioRendererOptions()
) {
}
