/*
 * Fixed-message TelnetroException stating the license options have already been set.
 */
package com.telnetro.readingsystem.exception

public class ConfigAlreadyInitializedException : TelnetroException("The license options are already set")
