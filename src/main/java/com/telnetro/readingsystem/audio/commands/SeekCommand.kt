package com.telnetro.readingsystem.audio.commands

import android.os.Parcel
import android.os.Parcelable

/**
 * Seek commands available during playback, such as fast-forwarding or rewinding by a certain duration.
 */
sealed class SeekCommand() : Parcelable {

    /**
     * [SeekCommand] that represents seek feature which is disabled.
     */
    object Disabled : SeekCommand() {

        @JvmField
        val CREATOR: Parcelable.Creator<Disabled> = Creator()

        override fun describeContents(): Int = 0

        /**
         * No subtype marker precedes this value, so a reader must already know to use
         * Disabled.CREATOR.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        class Creator : Parcelable.Creator<Disabled> {
            override fun createFromParcel(parcel: Parcel): Disabled {
                // Reads and discards the placeholder so the parcel position stays in step with
                // writeToParcel.
                parcel.readInt()
                return Disabled
            }

            override fun newArray(size: Int) = arrayOfNulls<Disabled>(size)
        }
    }

    /**
     * Seek feature which is enabled.
     *
     * @param audioCommandProperties [AudioCommandProperties] with the title and icon of the command.
     * @param durationMs The duration in milliseconds to seek forward or backward.
     */
    data class Enabled(val audioCommandProperties: AudioCommandProperties, val durationMs: Int) : SeekCommand() {

        override fun describeContents(): Int = 0

        /**
         * The properties are written inline rather than as a nested Parcelable, so the creator
         * reads them through AudioCommandProperties.CREATOR before durationMs.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            audioCommandProperties.writeToParcel(out, flags)
            out.writeInt(durationMs)
        }

        class Creator : Parcelable.Creator<Enabled> {
            override fun createFromParcel(parcel: Parcel): Enabled = Enabled(
                AudioCommandProperties.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<Enabled?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Enabled> = Creator()
        }
    }
}
