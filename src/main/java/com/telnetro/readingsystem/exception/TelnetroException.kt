package com.telnetro.readingsystem.exception

import com.telnetro.nativebridge.message.NativeBridgeErrorResponse

/**
 * Base of every exception the reading system reports.
 *
 * @property errorType The error type name, when the error came from the reading engine or has a code.
 * @property namespace The namespace the error type belongs to.
 */
public open class TelnetroException(
    message: String?,
    public val errorType: String? = null,
    public val namespace: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)

/**
 * A [TelnetroException] is returned as it is; any other throwable is wrapped.
 */
public fun Throwable.toTelnetroException(): TelnetroException =
    this as? TelnetroException ?: TelnetroException(message ?: toString(), cause = this)

internal fun NativeBridgeErrorResponse.toTelnetroException(): TelnetroException =
    TelnetroException(message, errorType, namespace)
