/*
 * Fixed-message TelnetroException stating the audio reading system engine is uninitialized.
 */
package com.telnetro.readingsystem.exception

public class AudioReadingSystemEngineUninitializedException : TelnetroException("The AudioReadingSystemEngine is not initialized")
