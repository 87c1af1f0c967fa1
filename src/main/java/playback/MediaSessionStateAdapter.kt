/*
 * Refreshes the media session playback state, without forcing it, each time it is invoked.
 */
package playback

internal class MediaSessionStateAdapter(
    private val receiver: MediaSessionController,
) : () -> Unit {
    override fun invoke() {
        receiver.updateMediaSessionPlaybackState(force = false)
    }
}
