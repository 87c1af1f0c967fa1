/*
 * Fixed-message TelnetroException for a failed read from a RandomAccessDataSource.
 */
package com.telnetro.readingsystem.exception

public class DataFetchFailureException : TelnetroException("Unable to fetch data from the RandomAccessDataSource")
