package com.telnetro.readingsystem.formatadapter.wpaudiobook

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * An exception that is thrown when something goes wrong when loading an audio publication.
 *
 * @param errorType The type of error that occurred. Its string value is passed on as the error type.
 * @param message A human-readable message describing the error.
 */
class AudioPublicationException(
    type: AudioPublicationErrorType,
    message: String,
) : TelnetroException(message, type.value) {}
