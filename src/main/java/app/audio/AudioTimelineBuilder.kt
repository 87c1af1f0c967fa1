/*
 * Turns an ordered list of audio documents into a playable timeline. Each document is checked
 * against the publication spine, and its duration comes from the linked resource's ISO 8601 value
 * or, failing that, from a lazily created audio player. One segment and one media object are
 * appended per document. The summed duration, segments and media objects are then handed to
 * NavigableSyncMediaTimeline.
 */
package app.audio

import android.content.Context
import app.bridge2.ConsoleLogSink
import app.bridge2.LogcatLogger
import app.manifest.parseIsoDuration
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.publication.wp.WpLinkedResourceData
import com.telnetro.readingsystem.audio.AudioTimeline
import com.telnetro.readingsystem.audio.TelnetroAudioPlayerException
import com.telnetro.readingsystem.base.SyncMediaAudioRef
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationType
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioDocument

/**
 * Builds [AudioTimeline] of a list of [WpAudioDocument].
 */
class AudioTimelineBuilder(
	private val resourceProvider: ResourceProvider,
	private val context: Context,
) {

	// To Play the audio file and get duration.
	private var audioPlayer: AudioSourcePlayer? = null

	private val logger: ConsoleLogSink = LogcatLogger

	/**
	 * Returns an Error at the first ordering or spine-membership problem, so a partial timeline is
	 * never returned; a document whose duration cannot be found does not fail the build.
	 */
	suspend fun buildTimeline(
		documents: List<WpAudioDocument>,
		spineDocuments: List<WpAudioDocument>,
		publicationHashSignature: String,
	): TelnetroResult<AudioTimeline> {
		if (documents.isEmpty()) {
			return TelnetroResult.Error(TelnetroAudioPlayerException.EmptyDocumentList("Cannot create audio timeline with empty documents list."))
		}

		var duration = 0
		val segments = mutableListOf<SyncMediaSegmentData>()
		val mediaObjects = mutableListOf<SyncMediaObjectData>()

		// Starts below any valid spine index, so the first document always passes the order check.
		var lastIndexInSpine = -1

		for (indexInDocuments in documents.indices) {
			val document = documents[indexInDocuments]

			// Spine indices must strictly increase: with spine indices 3, 5, 5 the third document
			// fails because 5 >= 5, so duplicates are rejected too.
			if (lastIndexInSpine >= document.indexInSpine) {
				return TelnetroResult.Error(
					TelnetroAudioPlayerException.UnorderedDocumentList("Invalid audio documents order. WpAudioDocument list must follow the same order as the publication spine."),
				)
			} else if (document !== spineDocuments[document.indexInSpine]) {
				// Identity, not equality, is compared, so a document must be the very instance
				// stored at its own spine position.
				return TelnetroResult.Error(
					TelnetroAudioPlayerException.IncorrectSpineDocument("The list of WpAudioDocument must be part of the publication spine."),
				)
			}

			// Get LinkedResource and URL from WpAudioDocument
			val linkedResource: WpLinkedResourceData = document.linkedResource
			val contentUrl: String = document.contentUrl

			// Get the duration for WpAudioDocument from LinkedResource
			val playerInstance = getPlayerInstance()
			// The same player serves every document of this builder, since getPlayerInstance
			// creates it only once.
			val result = getDurationOfAudioDocument(linkedResource, contentUrl, playerInstance)

			// create the segments for each part
			if (result is TelnetroResult.Success<Int>) {
				val offsetMs = result.data

				// Example: durations 30000 and 45000 give a total of 75000, and the audio refs get
				// index 0 and 1 from the position in documents, not in the spine.
				duration += offsetMs

				segments += SyncMediaSegmentData(
					durationMs = offsetMs,
					durationType = SyncMediaSegmentDurationType.FIXED,
					indexInSpine = document.indexInSpine,
					audio = listOf(SyncMediaAudioRef(durationMs = offsetMs, index = indexInDocuments, 0)),
				)

				mediaObjects += SyncMediaObjectData(
					resourceMetadata = ResourceMetadata(url = document.contentUrl),
					durationMs = result.data,
				)
			}

			if (result is TelnetroResult.Error<Int>) {
				// ToDo Handle 'result.exception'
				val exception = result.exception

				// A failed lookup still adds an UNKNOWN segment of zero length and a media object
				// with null duration. This keeps segments, media objects and document indices
				// aligned one-to-one, but adds nothing to the total.
				segments += SyncMediaSegmentData(
					durationMs = 0,
					durationType = SyncMediaSegmentDurationType.UNKNOWN,
					indexInSpine = document.indexInSpine,
					audio = listOf(SyncMediaAudioRef(durationMs = null, index = indexInDocuments, 0)),
				)

				mediaObjects += SyncMediaObjectData(
					resourceMetadata = ResourceMetadata(url = document.contentUrl),
					durationMs = null,
				)
			}
			// Set only after both result branches, so the next document is compared with this one.
			lastIndexInSpine = document.indexInSpine
		}

		return TelnetroResult.Success(
			NavigableSyncMediaTimeline(
				durationMs = duration,
				segments = segments,
				mediaObjects = mediaObjects,
				resourceProvider = resourceProvider,
				publicationHashSignature = publicationHashSignature,
			),
		)
	}

	/**
	 * @return "LinkedResource" duration if it is parsable, otherwise the [AudioSourcePlayer] duration.
	 */
	private suspend fun getDurationOfAudioDocument(
		linkedResource: WpLinkedResourceData,
		contentUrl: String,
		playerInstance: AudioSourcePlayer,
	): TelnetroResult<Int> {

		// The lookahead after P rejects a bare "P", and the one after T requires a digit, so "PT"
		// alone does not match.
		val iso8601DurationFormat: Regex =
			Regex("^P(?!$)(\\d+(?:\\.\\d+)?Y)?(\\d+(?:\\.\\d+)?M)?(\\d+(?:\\.\\d+)?W)?(\\d+(?:\\.\\d+)?D)?(T(?=\\d)(\\d+(?:\\.\\d+)?H)?(\\d+(?:\\.\\d+)?M)?(\\d+(?:\\.\\d+)?S)?)?$")

		val duration = linkedResource.duration

		return when (duration != null) {
			true -> when (duration.matches(iso8601DurationFormat)) {
				// Only a string that matches the pattern reaches parseIsoDuration, and its result
				// is truncated to Int.
				true -> TelnetroResult.Success(duration.parseIsoDuration().toInt())

				// Invalid ISO-Format, try getting duration from audio file.
				false -> {
					logger.logWarning(
						"Invalid ISO 8601 duration: $duration, using the audio file's duration",
					)
					// Falls back to reading the duration from the audio file itself.
					playerInstance.getDuration(contentUrl)
				}
			}

			// No duration available from "LinkedResource", try getting from audio file it self.
			false -> {
				logger.logWarning(
					"No duration for document, using the audio file's duration",
				)
				playerInstance.getDuration(contentUrl)
			}
		}
	}

	/**
	 * Creates one player per builder on first use and keeps it in audioPlayer for later calls.
	 */
	private fun getPlayerInstance(): AudioSourcePlayer {
		if (audioPlayer == null) {
			audioPlayer = AudioSourcePlayer(resourceProvider, context)
		}
		return audioPlayer as AudioSourcePlayer
	}
}
