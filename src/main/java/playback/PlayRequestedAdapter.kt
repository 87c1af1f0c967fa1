/*
 * Calls onPlay on the shared playback callbacks, and does nothing while they are null.
 */
package playback

internal class PlayRequestedAdapter(
    private val receiver: MediaSessionController,
) : () -> Unit {
    override fun invoke() {
        MediaSessionController.playbackCallbacks?.onPlay()
    }
}
