/*
 * Measures the playback duration of audio resources supplied by a ResourceProvider. getDuration
 * prepares one lazily created ExoPlayer that is reused across calls. It suspends until a
 * DurationListener or the cancellation handler finishes the request. probeDuration is a blocking
 * alternative that uses the platform MediaPlayer.
 */
package app.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ts.AdtsExtractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

@OptIn(UnstableApi::class)
class AudioSourcePlayer(
    val resourceProvider: ResourceProvider,
    val context: Context
) {
    // A single data source instance is shared by every media source the factory creates
    val mediaSourceFactory =
        ResourceDataSource(resourceProvider).let { dataSource ->
            ProgressiveMediaSource.Factory(
                { dataSource },
                DefaultExtractorsFactory().setAdtsExtractorFlags(FLAG_ENABLE_CONSTANT_BITRATE_SEEKING)
            )
        }

    /**
     * Created on the first getDuration call and reused afterwards; once it has been released,
     * later calls fail instead of creating a new player.
     */
    var player: ExoPlayer? = null

    /**
     * Resolves only through DurationListener, cancellation, or the released-player check below.
     */
    suspend fun getDuration(resourceURL: String): TelnetroResult<Int> {
        return suspendCancellableCoroutine<TelnetroResult<Int>> { cancellableContinuation ->
            val player = this.player ?: ExoPlayer.Builder(context)
                .setAudioAttributes(MediaAudioAttributes.audioAttributes, false)
                .setLoadControl(
                    DefaultLoadControl.Builder()
                        .setAllocator(DefaultAllocator(/*trimOnReset*/ true, 64 * 1024))
                        .setBufferDurationsMs(
                            1000,
                            50000,
                            1000,
                            1000
                        )
                        .build()
                )
                .build()
                .apply {
                    // No looping and no autoplay, because the player is only prepared to read a
                    // duration.
                    repeatMode = Player.REPEAT_MODE_OFF
                    playWhenReady = false
                }.also {
                    this.player = it
                }

            // A released ExoPlayer cannot be prepared again; isActive prevents resuming a
            // continuation that has already been cancelled.
            if (player.isReleased) {
                if (cancellableContinuation.isActive) {
                    cancellableContinuation.resume(TelnetroResult.Error(
                        TelnetroException("Unable to get duration for resource at: $resourceURL Player already released")
                    ))
                }
                return@suspendCancellableCoroutine
            }

            // The resource URL travels as the audioResUrl query parameter. The bytes are read
            // through the ResourceDataSource wired into mediaSourceFactory.
            val url =
                Uri.Builder()
                    .scheme("app")
                    .authority("telnetro.com")
                    .appendPath("segment")
                    .appendQueryParameter("audioResUrl", resourceURL)
                    .build()

            // Playback speed bounds of 0.25x to 5x are attached through the live configuration.
            val mediaItem = MediaItem.Builder()
                .setUri(url)
                .setLiveConfiguration(
                    MediaItem.LiveConfiguration.Builder()
                        .setMaxPlaybackSpeed(5f)
                        .setMinPlaybackSpeed(0.25f)
                        .build()
                )
                .build()
            val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)

            // The listener receives the continuation and this instance so it can complete the
            // request when player events arrive.
            val durationListener = DurationListener(player, cancellableContinuation, this, resourceURL)

            // Registered before prepare, so a cancellation during loading hands both the player
            // and the listener to PlayerReleaseHandler.
            cancellableContinuation.invokeOnCancellation(
                PlayerReleaseHandler(
                    player,
                    durationListener
                )
            )

            player.setMediaSource(mediaSource)
            // The listener is added before prepare so that no early state change is missed.
            player.addListener(durationListener)
            player.prepare()
        }
    }

    companion object {
        /**
         * Tries to probe media duration with MediaPlayer
         */
        fun probeDuration(audioSourcePlayer: AudioSourcePlayer, resourceUrl: String): Int {
            val mediaPlayer = MediaPlayer()
            return try {
                mediaPlayer.setDataSource(
                    ResourceMediaDataSource(
                        audioSourcePlayer.resourceProvider,
                        resourceUrl
                    )
                )
                mediaPlayer.prepare()
                val duration = mediaPlayer.duration
                mediaPlayer.release()
                duration
            } catch (e: Exception) {
                mediaPlayer.release()
                -1
            }
        }
    }
}
