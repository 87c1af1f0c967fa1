/*
 * Fixed-message TelnetroException stating the native bridge is destroyed; it carries no cause.
 */
package com.telnetro.readingsystem.exception

public class BridgeDestroyedException : TelnetroException("The native bridge is destroyed")
