/*
 * Fixed-message TelnetroException for a navigation item implemented outside this library.
 */
package com.telnetro.readingsystem.exception

public class InvalidReaderPublicationNavigationItem : TelnetroException("The ReaderPublicationNavigationItem implementation was not created by the Telnetro library")
