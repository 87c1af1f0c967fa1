/*
 * Fixed-message TelnetroException for a navigation item from another publication.
 */
package com.telnetro.readingsystem.exception

public class IncorrectNavigationItemPublication : TelnetroException("The navigation item does not belong to this publication")
