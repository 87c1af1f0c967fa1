/*
 * Fixed-message TelnetroException for a ReaderPublication created by another engine.
 */
package com.telnetro.readingsystem.exception

public class InvalidReaderPublicationException : TelnetroException("The ReaderPublication was not created by this ReadingSystemEngine")
