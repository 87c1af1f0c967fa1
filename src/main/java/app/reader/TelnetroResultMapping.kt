package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.toTelnetroException

/**
 * A success keeps its value; a failure becomes an Error holding the failure as a TelnetroException.
 */
internal fun <T> Result<T>.mapToTelnetroResult(): TelnetroResult<T> =
    fold({ TelnetroResult.Success(it) }, { TelnetroResult.Error(it.toTelnetroException()) })
