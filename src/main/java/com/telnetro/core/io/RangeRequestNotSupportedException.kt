/*
 * Carries the URL; a null message falls back to one naming it.
 */
package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException

class RangeRequestNotSupportedException constructor(
    val url: String,
    errorMessage: String? = null,
) : TelnetroException(errorMessage ?: "Range request is not supported for this resource: $url")
