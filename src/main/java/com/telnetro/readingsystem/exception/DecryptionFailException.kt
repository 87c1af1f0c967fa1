/*
 * Fixed-message TelnetroException reporting that a resource could not be decrypted.
 */
package com.telnetro.readingsystem.exception

public class DecryptionFailException : TelnetroException("Unable to decrypt the resource")
