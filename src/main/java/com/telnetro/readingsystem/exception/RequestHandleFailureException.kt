/*
 * Fixed-message TelnetroException reporting that a request could not be handled.
 */
package com.telnetro.readingsystem.exception

public class RequestHandleFailureException : TelnetroException("Unable to handle the request")
