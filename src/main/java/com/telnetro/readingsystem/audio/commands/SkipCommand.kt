package com.telnetro.readingsystem.audio.commands

import android.os.Parcel
import android.os.Parcelable

/**
 * Skip commands available during playback, such as going to the next or previous segment or section of the
 * audio content, or skipping by a certain duration.
 */
sealed class SkipCommand() : Parcelable {

    /**
     * [SkipCommand] that represents skip feature which is disabled.
     */
    object Disabled : SkipCommand() {

        @JvmField
        val CREATOR: Parcelable.Creator<Disabled> = Creator()

        override fun describeContents(): Int = 0

        /**
         * Writes one placeholder int. Nothing else identifies the subtype, so the reader must
         * choose the matching CREATOR.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        class Creator : Parcelable.Creator<Disabled> {
            override fun createFromParcel(parcel: Parcel): Disabled {
                // Leaving out this read would leave the placeholder unread and shift every later
                // value in the parcel.
                parcel.readInt()
                return Disabled
            }

            override fun newArray(size: Int) = arrayOfNulls<Disabled>(size)
        }
    }

    /**
     * Skip feature that navigates to the next or the previous section.
     *
     * @param audioCommandProperties [AudioCommandProperties] with the title and icon of the command.
     */
    data class SkipSection(val audioCommandProperties: AudioCommandProperties) : SkipCommand() {

        override fun describeContents(): Int = 0

        /**
         * SkipSegment uses the same layout, only the inline properties, so the bytes alone cannot
         * tell the two apart.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            audioCommandProperties.writeToParcel(out, flags)
        }

        class Creator : Parcelable.Creator<SkipSection> {
            override fun createFromParcel(parcel: Parcel): SkipSection = SkipSection(
                AudioCommandProperties.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<SkipSection?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SkipSection> = Creator()
        }
    }

    /**
     * Skip feature that navigates to the next or the previous segment.
     *
     * @param audioCommandProperties [AudioCommandProperties] with the title and icon of the command.
     */
    data class SkipSegment(val audioCommandProperties: AudioCommandProperties) : SkipCommand() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            audioCommandProperties.writeToParcel(out, flags)
        }

        class Creator : Parcelable.Creator<SkipSegment> {
            override fun createFromParcel(parcel: Parcel): SkipSegment = SkipSegment(
                AudioCommandProperties.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<SkipSegment?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SkipSegment> = Creator()
        }
    }

    /**
     * Skip feature that moves the playhead forward or backward by a particular duration.
     *
     * @param audioCommandProperties [AudioCommandProperties] with the title and icon of the command.
     * @param durationMs The duration in milliseconds to seek forward or backward.
     */
    data class Seek(val audioCommandProperties: AudioCommandProperties, val durationMs: Int) : SkipCommand() {

        override fun describeContents(): Int = 0

        /**
         * Layout is title, iconResId, then durationMs, e.g. "Forward", an icon id, then 15000 for
         * a 15-second skip.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            audioCommandProperties.writeToParcel(out, flags)
            out.writeInt(durationMs)
        }

        class Creator : Parcelable.Creator<Seek> {
            /**
             * Reads in write order: the two property fields first, then durationMs.
             */
            override fun createFromParcel(parcel: Parcel): Seek = Seek(
                AudioCommandProperties.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<Seek?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Seek> = Creator()
        }
    }
}
