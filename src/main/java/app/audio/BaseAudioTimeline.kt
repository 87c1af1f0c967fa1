/*
 * Implements the AudioTimeline queries by delegating to an AudioTimeline2 index, built once at
 * construction from the initial segments and media objects. Offsets and sync positions are
 * converted both ways through an intermediate AudioTimeline2.Position. Subclasses supply only the
 * timeline data.
 */
package app.audio

import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.audio.AudioTimeline
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

abstract class BaseAudioTimeline(
	val durationMs: Int,
	initialSegments: List<SyncMediaSegmentData>,
	override val mediaObjects: List<SyncMediaObjectData>,
	val resourceProvider: ResourceProvider,
	publicationHashSignature: String,
) : AudioTimeline {

	private val index: AudioTimeline2 = AudioTimeline2.create(
		syncSegments = initialSegments,
		mediaObjects = mediaObjects,
		publicationHashSignature = publicationHashSignature,
	)

	/**
	 * Maps the sync position to an index position, then to an absolute offset.
	 */
	override fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int {
		val windowPos: AudioTimeline2.Position =
			index.toAudioPositionFromSync(position)
		return index.toAbsoluteMs(windowPos)
	}

	/**
	 * Prefers the index's total; when that is TimeUnset, the durationMs passed to the constructor
	 * is returned instead.
	 */
	override fun getApproximateDurationMs(): Int {
		return when (val total = index.totalDuration) {
			is PlaybackTime.TimeValue -> total.value
			PlaybackTime.TimeUnset -> durationMs      // from static duration fallback
		}
	}

	override fun getSegments(): List<SyncMediaSegmentData> {
		return index.syncMediaSegments
	}

	abstract fun createTimelineData(): SyncMediaTimelineData

	/**
	 * Reverse of getApproximateOffsetMs: offset to index position, then to sync position.
	 */
	override fun getTimelinePositionFromApproximateOffsetMs(offsetMs: Int): SyncMediaTimelinePositionData {
		val windowPos: AudioTimeline2.Position = index.toAudioPosition(offsetMs)
		return index.toSyncPosition(windowPos)
	}
}
