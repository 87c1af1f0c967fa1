/*
 * Pauses any player, abandons focus through the callbacks, then reports a state change.
 */
package playback

internal class FocusLostAction(
    private val controller: AudioPlayer,
) : () -> Unit {
    override fun invoke() {
        controller.player?.pause()
        controller.callbacks.abandonAudioFocus()
        controller.onStateChanged()
    }
}
