/*
 * Fixed-message TelnetroException reporting a failed connection to the playback service.
 */
package com.telnetro.readingsystem.exception

public class PlaybackServiceConnectionFailedException : TelnetroException("Unable to connect to the playback service")
