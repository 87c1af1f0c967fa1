/*
 * Fixed-message TelnetroException for unset license credentials; errorType and namespace stay
 * null.
 */
package com.telnetro.readingsystem.exception

public class ApiKeyNotSetException : TelnetroException("The license API key and secret are not set. Call TelnetroReaderFramework.setLicenseOptions first.")
