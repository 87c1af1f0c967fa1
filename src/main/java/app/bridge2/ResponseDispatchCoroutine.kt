/*
 * Answers one incoming native bridge request by routing it to a handler chosen by its message
 * type. The reply is sent back in an envelope carrying the same requestId, marked as success or
 * error.
 */
package app.bridge2

import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.readingsystem.exception.RequestHandleFailureException

internal suspend fun BridgeConnection.respondToRequest(request: NativeBridgeMessage, requestId: Int) {
    try {
        // Random-access data source requests go to messageSink and reader publication requests go
        // to eventRouter. Any other type throws and is reported as an error.
        val responseMessage: NativeBridgeMessage = when (request) {
            is RandomAccessDataSourceIncomingRequest -> messageSink.handleRequest(request)
            is ReaderPublicationIncomingRequest -> eventRouter.decryptResource(request)
            else -> {
                throw RequestHandleFailureException()
            }
        }

        val responseEnvelope =
            NativeBridgeEnvelope(requestId, NativeEnvelopeType.RESPONSE_SUCCESS, responseMessage, null)
        dispatchEnvelope(responseEnvelope)

    } catch (e: Exception) {
        // Every exception, including one thrown while dispatching the success envelope, becomes an
        // error response holding undefined and the exception message, or an empty string if there
        // is none.
        val errorMeessage = NativeBridgeErrorResponse(
            "undefined",
            e.message ?: ""
        )
        val errorEnvelope =
            NativeBridgeEnvelope(
                requestId,
                NativeEnvelopeType.RESPONSE_ERROR,
                errorMeessage,
                null
            )
        dispatchEnvelope(errorEnvelope)
    }
}
