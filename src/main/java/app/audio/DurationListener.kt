/*
 * Resolves a media duration for a suspended caller by listening to an ExoPlayer. When the player
 * first reaches the ready state, the listener detaches itself and reads the duration of the first
 * timeline window. If that value is not positive, it falls back to AudioSourcePlayer.probeDuration
 * on the IO dispatcher. A player error also detaches the listener and ends the wait with an error
 * result. Every resume is guarded by isActive, so a cancelled or already-settled continuation is
 * left alone.
 */
package app.audio

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Settles the continuation with a duration in ms or a TelnetroResult.Error. Failures are delivered
 * as a successful result, never thrown.
 */
internal class DurationListener(
    private val player: ExoPlayer,
    private val continuation: CancellableContinuation<TelnetroResult<Int>>,
    private val resolver: AudioSourcePlayer,
    private val resourceUrl: String
) : Player.Listener {

    /**
     * Only STATE_READY is acted on; buffering, idle and ended states leave the continuation
     * waiting.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            // Detaching first means a later return to the ready state cannot run the lookup or the
            // probe a second time.
            player.removeListener(this)
            // An unknown duration comes back as Media3's negative unset marker, so the check below
            // sends both that marker and zero to the probe.
            val durationMs = player.currentTimeline.getWindow(0, Timeline.Window()).durationMs
            if (durationMs > 0) {
                if (continuation.isActive) {
                    continuation.resumeWith(
                        result = Result.success(
                            TelnetroResult.Success(
                                durationMs.toInt()
                            )
                        )
                    )
                }
            } else {
                // The launched job is not tied to the continuation and keeps running if the caller
                // is cancelled; the isActive checks below drop its late result.
                CoroutineScope(Dispatchers.IO).launch {
                    val durationMs = AudioSourcePlayer.probeDuration(resolver, resourceUrl)
                    if (durationMs > 0) {
                        if (continuation.isActive) {
                            continuation.resumeWith(
                                result = Result.success(
                                    TelnetroResult.Success(
                                        durationMs
                                    )
                                )
                            )
                        }
                    } else {
                        // A probe result of zero or less means neither source gave a duration, so
                        // the caller gets an error result rather than a duration.
                        if (continuation.isActive) {
                            continuation.resumeWith(
                                result = Result.success(
                                    TelnetroResult.Error(
                                        error = TelnetroException(
                                            "Unable to get duration for resource at: $resourceUrl",
                                        )
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * Any playback error ends the lookup, and the Media3 exception is kept as the cause.
     */
    override fun onPlayerError(error: PlaybackException) {
        player.removeListener(this)
        if (continuation.isActive) {
            continuation.resumeWith(
                result = Result.success(
                    TelnetroResult.Error(
                        error = TelnetroException(
                            message = "Unable to get duration for resource at: $resourceUrl",
                            cause = error
                        )
                    )
                )
            )
        }
    }
}
