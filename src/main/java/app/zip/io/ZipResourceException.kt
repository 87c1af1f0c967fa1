/*
 * Reports zip resource errors as a TelnetroException, passing the error type's code and a fixed
 * domain string.
 */
package app.zip.io

import com.telnetro.readingsystem.exception.TelnetroException

class ZipResourceException @JvmOverloads constructor(
    errorType: ZipErrorCode,
    message: String? = null
) :
    TelnetroException(
        message,
        errorType.code(),
        "com.telnetro.core.io.resourceprovider.zip")
