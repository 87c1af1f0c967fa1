/*
 * Forwards the error, the index and the error type unchanged to the callbacks' onError, and can be
 * passed wherever a three-argument function is expected.
 */
package playback

import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType

internal class OnErrorReference(
    private val receiver: AudioPlayer.PlayerCallbacks,
) : (Exception, Int, SyncMediaPlayerErrorType) -> Unit {
    override fun invoke(error: Exception, segmentIndex: Int, errorType: SyncMediaPlayerErrorType) {
        receiver.onError(error, segmentIndex, errorType)
    }
}
