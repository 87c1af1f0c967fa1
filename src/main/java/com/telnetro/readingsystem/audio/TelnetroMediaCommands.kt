package com.telnetro.readingsystem.audio

import android.os.Parcel
import android.os.Parcelable
import com.telnetro.readingsystem.audio.commands.AudioCommandProperties
import com.telnetro.readingsystem.audio.commands.SeekCommand
import com.telnetro.readingsystem.audio.commands.SkipCommand

/**
 * Properties for customizing the media session commands.
 *
 * @param playCommandProperties Enable or disable the play command in the media session.
 * @param pauseCommandProperties Enable or disable the pause command in the media session.
 * @param rewindCommand Properties for controlling the rewind command in the media session.
 * @param fastForwardCommand Properties for controlling the fast-forward command in the media session.
 * @param skipBackwardCommand Properties for controlling the skip backward command in the media session.
 * @param skipForwardCommand Properties for controlling the skip forward command in the media session.
 * @param seekBarEnabled Determines whether scrubbing is enabled in the seek bar of the media session.
 */
data class TelnetroMediaCommands(
  val playCommandProperties: AudioCommandProperties,
  val pauseCommandProperties: AudioCommandProperties,
  val rewindCommand: SeekCommand,
  val fastForwardCommand: SeekCommand,
  val skipBackwardCommand: SkipCommand,
  val skipForwardCommand: SkipCommand,
  val seekBarEnabled: Boolean
): Parcelable {
  /**
   * Zero means the parcel carries no special objects such as file descriptors.
   */
  override fun describeContents(): Int { return 0 }

  /**
   * Write order must match the read order in Creator.createFromParcel exactly. The two
   * AudioCommandProperties are written inline with no class header, while the four commands go
   * through writeParcelable, which records their class.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    playCommandProperties.writeToParcel(out, flags)
    pauseCommandProperties.writeToParcel(out, flags)

    out.writeParcelable(rewindCommand, flags)
    out.writeParcelable(fastForwardCommand, flags)
    out.writeParcelable(skipBackwardCommand, flags)
    out.writeParcelable(skipForwardCommand, flags)
    // The Boolean is stored as 1 or 0 and read back as any non-zero value.
    out.writeInt(if (seekBarEnabled) 1 else 0)
  }

  /**
   * The commands are resolved with this class's class loader. A null command in the parcel fails
   * the non-null assertion.
   */
  class Creator : Parcelable.Creator<TelnetroMediaCommands> {
    override fun createFromParcel(parcel: Parcel): TelnetroMediaCommands {
      return TelnetroMediaCommands(
        playCommandProperties = AudioCommandProperties.CREATOR.createFromParcel(parcel),
        pauseCommandProperties = AudioCommandProperties.CREATOR.createFromParcel(parcel),
        rewindCommand = parcel.readParcelable<SeekCommand>(TelnetroMediaCommands::class.java.classLoader)!!,
        fastForwardCommand = parcel.readParcelable<SeekCommand>(TelnetroMediaCommands::class.java.classLoader)!!,
        skipBackwardCommand = parcel.readParcelable<SkipCommand>(TelnetroMediaCommands::class.java.classLoader)!!,
        skipForwardCommand = parcel.readParcelable<SkipCommand>(TelnetroMediaCommands::class.java.classLoader)!!,
        seekBarEnabled = parcel.readInt() != 0
      )
    }

    override fun newArray(size: Int): Array<TelnetroMediaCommands?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TelnetroMediaCommands> = Creator()
  }
}
