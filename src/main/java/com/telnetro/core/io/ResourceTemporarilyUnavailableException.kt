/*
 * Carries the unavailable URL; with no message, one naming it is built.
 */
package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException

class ResourceTemporarilyUnavailableException constructor(
    val url: String,
    errorMessage: String? = null,
) : TelnetroException(errorMessage ?: "Resource: $url is temporarily unavailable")
