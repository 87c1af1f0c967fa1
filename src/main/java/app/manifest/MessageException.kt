package app.manifest

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * A [TelnetroException] carrying only a message.
 *
 * @see TelnetroException
 */
class MessageException(message: String) : TelnetroException(message)
