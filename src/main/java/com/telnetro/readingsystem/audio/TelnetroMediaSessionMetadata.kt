package com.telnetro.readingsystem.audio

import android.app.PendingIntent
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * Metadata for the Android MediaSession used with native audio rendering.
 *
 * @property title The title of the media.
 * @property artist The artist of the media.
 * @property artwork Optional album art / cover image.
 * @property smallIconResId Drawable resource ID for the small notification icon.
 * @property mediaSessionPendingIntent PendingIntent attached to the media session.
 */
data class TelnetroMediaSessionMetadata(
    val title: String,
    val artist: String,
    val artwork: Bitmap?,
    val smallIconResId: Int,
    val mediaSessionPendingIntent: PendingIntent,
) : Parcelable {

    // MARK: Parcelable

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written in the same order createFromParcel reads them. Changing the order on
        // either side misaligns every later field.
        parcel.writeString(title)
        parcel.writeString(artist)
        // A null artwork is written as a null entry, so it reads back as null.
        parcel.writeParcelable(artwork, flags)
        parcel.writeInt(smallIconResId)
        parcel.writeParcelable(mediaSessionPendingIntent, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so Android finds the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<TelnetroMediaSessionMetadata> {
        override fun createFromParcel(parcel: Parcel): TelnetroMediaSessionMetadata =
            TelnetroMediaSessionMetadata(
                title = parcel.readString()!!,
                artist = parcel.readString()!!,
                artwork = parcel.readParcelable(TelnetroMediaSessionMetadata::class.java.classLoader),
                smallIconResId = parcel.readInt(),
                mediaSessionPendingIntent = parcel.readParcelable(TelnetroMediaSessionMetadata::class.java.classLoader)!!,
            )

        override fun newArray(size: Int): Array<TelnetroMediaSessionMetadata?> =
            arrayOfNulls(size)
    }
}
