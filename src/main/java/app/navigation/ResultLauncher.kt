package app.navigation

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches [block] in this scope and calls [onSuccess] or [onError]
 * depending on the returned result.
 */
fun <T> CoroutineScope.runBlockOnScope(
    block: suspend () -> TelnetroResult<out T>,
    onSuccess: () -> Unit,
    onError: (TelnetroException) -> Unit
) {
    // This returns at once, and the callbacks run later in the coroutine. Only a returned Error
    // reaches onError; anything block throws goes to the scope instead.
    launch {
        val result = block()

        when (result) {
            is TelnetroResult.Success -> onSuccess()
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}

/**
 * Launches [block] in this scope and passes the returned data to [onSuccess],
 * or the exception to [onError].
 */
fun <T> CoroutineScope.runBlockWithResult(
    block: suspend () -> TelnetroResult<out T>,
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit
) {
    launch {
        val result = block()

        // Success passes its data on.
        when (result) {
            is TelnetroResult.Success -> onSuccess(result.data)
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}

/**
 * The same launchers, called with the scope as the first argument.
 */
object ResultLauncher {
    fun <T> runBlockWithResult(
        coroutineScope: CoroutineScope,
        block: suspend () -> TelnetroResult<out T>,
        onSuccess: (T) -> Unit,
        onError: (TelnetroException) -> Unit
    ) = coroutineScope.runBlockWithResult(block, onSuccess, onError)

    fun <T> launch(
        scope: CoroutineScope,
        block: suspend () -> TelnetroResult<out T>,
        onSuccess: (T) -> Unit,
        onError: (TelnetroException) -> Unit
    ) = scope.runBlockWithResult(block, onSuccess, onError)

    fun launch(
        scope: CoroutineScope,
        block: suspend () -> TelnetroResult<Unit>,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ) = scope.runBlockOnScope(block, onSuccess, onError)
}

/**
 * The same launchers, with the scope passed as an argument.
 */
@JvmName("runBlockOnScopeWithScope")
fun runBlockOnScope(
    scope: CoroutineScope,
    initiateRequest: suspend () -> TelnetroResult<Unit>,
    successCallback: () -> Unit,
    errorCallback: (TelnetroException) -> Unit
) = scope.runBlockOnScope(initiateRequest, successCallback, errorCallback)

fun <T> runBlockOnScope(
    scope: CoroutineScope,
    initiateRequest: suspend () -> TelnetroResult<out T>,
    successCallback: (T) -> Unit,
    errorCallback: (TelnetroException) -> Unit
) = scope.runBlockWithResult(initiateRequest, successCallback, errorCallback)
