/*
 * Requests and releases audio focus and turns focus changes into the constructor's callbacks. From
 * Android O it builds and keeps an AudioFocusRequest, so the same object can be abandoned later;
 * older versions use the stream-based calls with the same listener. A gain resumes play only when
 * shouldPlayOnFocusGain returns true, and every loss, duckable or not, calls onFocusLost.
 */
package playback

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import androidx.core.content.getSystemService
import app.audio.MediaAudioAttributes

class AudioFocusController(
    private val context: Context,
    private val shouldPlayOnFocusGain: () -> Boolean,
    private val onPlayRequested: () -> Unit,
    private val onFocusGranted: () -> Unit,
    private val onFocusLost: () -> Unit
) {
    private val audioManager: AudioManager? = context.getSystemService<AudioManager>()!!
    private var focusRequest: AudioFocusRequest? = null

    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (shouldPlayOnFocusGain()) {
                    onPlayRequested()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> onFocusLost()
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> onFocusLost()
        }
    }

    fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The handler on the main looper makes focus changes arrive on the main thread.
            val audioFocusHandler = Handler(context.getMainLooper())
            val audioFocusRequestBuilder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            audioFocusRequestBuilder.setAudioAttributes(MediaAudioAttributes.audioAttributes.audioAttributesV21.audioAttributes)
            audioFocusRequestBuilder.setAcceptsDelayedFocusGain(true)
            audioFocusRequestBuilder.setOnAudioFocusChangeListener(focusChangeListener, audioFocusHandler)
            val audioFocusRequest = audioFocusRequestBuilder.build()
            focusRequest = audioFocusRequest
            val result = audioManager?.requestAudioFocus(audioFocusRequest)

            // Any result other than GRANTED, including a delayed grant, calls onFocusLost; a later
            // gain still arrives through the listener.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                onFocusLost()
            } else {
                onFocusGranted()
            }
        } else {
            val result = audioManager?.requestAudioFocus(
                focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
            // On older versions only a granted request calls back, and a refused one triggers no
            // callback.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                onFocusGranted()
            }
        }
    }

    fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Nothing is abandoned before a request has been built.
            val audioFocusRequest = focusRequest ?: return
            audioManager?.abandonAudioFocusRequest(audioFocusRequest)
        } else {
            @Suppress("Deprecation")
            audioManager?.abandonAudioFocus(focusChangeListener)
        }
    }
}
