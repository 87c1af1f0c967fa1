/*
 * Fixed-message TelnetroException stating the audio player is destroyed; errorType stays null.
 */
package com.telnetro.readingsystem.exception

public class TelnetroPlayerDestroyedException : TelnetroException("The TelnetroAudioPlayer is destroyed")
