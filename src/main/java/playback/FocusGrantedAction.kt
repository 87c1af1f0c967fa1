/*
 * On focus grant, starts the player if one is present, then reports a state change.
 */
package playback

internal class FocusGrantedAction(
    private val controller: AudioPlayer,
) : () -> Unit {
    override fun invoke() {
        controller.player?.play()
        controller.onStateChanged()
    }
}
