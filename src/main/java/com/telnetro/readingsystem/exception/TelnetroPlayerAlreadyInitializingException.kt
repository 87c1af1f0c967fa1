/*
 * Fixed-message TelnetroException stating the audio player is already initializing.
 */
package com.telnetro.readingsystem.exception

public class TelnetroPlayerAlreadyInitializingException : TelnetroException("The TelnetroAudioPlayer is already initializing")
