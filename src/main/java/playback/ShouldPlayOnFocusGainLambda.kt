/*
 * Answers whether playback should resume on focus gain by reading the controller's playRequested
 * flag.
 */
package playback

internal class ShouldPlayOnFocusGainLambda(
    private val controller: AudioPlayer,
) : () -> Boolean {
    override fun invoke(): Boolean = controller.playRequested
}
