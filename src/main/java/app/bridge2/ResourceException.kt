package app.bridge2

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Open base, so specific resource failures share one TelnetroException subtype.
 */
open class ResourceException(message: String) : TelnetroException(message)
