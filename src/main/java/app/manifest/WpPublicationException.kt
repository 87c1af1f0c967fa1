package app.manifest

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * A [TelnetroException] with an error type and an optional error message.
 */

data class WpPublicationException(
    val type: ErrorCode,
    val errorMessage: String?,
) : TelnetroException(errorMessage, type.code())
