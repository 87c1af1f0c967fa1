/*
 * Carries a command's title and icon resource id across a Parcel, writing the title then the id
 * and reading them back in that same order.
 */
package com.telnetro.readingsystem.audio.commands

import android.os.Parcel
import android.os.Parcelable

data class AudioCommandProperties(
    val title: String,
    val iconResId: Int,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeInt(iconResId)
    }

    class Creator : Parcelable.Creator<AudioCommandProperties> {
        /**
         * A null title read from the parcel makes the !! assertion throw.
         */
        override fun createFromParcel(parcel: Parcel): AudioCommandProperties = AudioCommandProperties(
            parcel.readString()!!,
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<AudioCommandProperties?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioCommandProperties> = Creator()
    }
}
