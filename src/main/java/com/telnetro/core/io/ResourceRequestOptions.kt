/*
 * Accept types and byte range per request, both null unless given.
 */
package com.telnetro.core.io

import com.telnetro.core.io.base.ByteRangeRequest

class ResourceRequestOptions(
    val accept: List<String>? = null,
    val range: ByteRangeRequest? = null
)
