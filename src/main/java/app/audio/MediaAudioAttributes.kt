/*
 * Holds one shared Media3 AudioAttributes value that marks content as speech played as media and
 * disallows capture by other apps.
 */
package app.audio

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C

/**
 * Represents attributes for controlling media playback.
 */
object MediaAudioAttributes {

    val audioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
        .setUsage(C.USAGE_MEDIA)
        .setAllowedCapturePolicy(C.ALLOW_CAPTURE_BY_NONE)
        .build()
}
