package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Error extends TelnetroResult<Nothing>, so through out-variance it can stand in for a result of
 * any T.
 */
sealed class TelnetroResult<out T> {
    data class Success<T>(val data: T) : TelnetroResult<T>()
    data class Error(val exception: TelnetroException) : TelnetroResult<Nothing>()

    /**
     * This returns null for an Error and also for a Success that holds null.
     */
    fun getOrNull(): T? {
        return when (this) {
            is Success -> data
            else -> null
        }
    }

    /**
     * Executes the provided action if the result is a Success.
     * Returns the original result to allow for chaining.
     */
    fun onSuccess(action: (T) -> Unit): TelnetroResult<T> {
        if (this is Success) {
            action(data)
        }
        return this
    }

    /**
     * Executes the provided action if the result is an Error.
     * Returns the original result to allow for chaining.
     */
    fun onError(action: (TelnetroException) -> Unit): TelnetroResult<T> {
        if (this is Error) {
            action(exception)
        }
        return this
    }
}
