/*
 * Works as a coroutine-style completion handler: whatever the cause, it detaches the
 * DurationListener and then releases the player.
 */
package app.audio

import androidx.media3.exoplayer.ExoPlayer

internal class PlayerReleaseHandler(
    private val player: ExoPlayer, private val listener: DurationListener
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        player.removeListener(listener)
        player.release()
    }
}
