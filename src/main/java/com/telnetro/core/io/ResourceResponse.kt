package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata
import java.io.InputStream

/**
 * The response of a [ResourceProvider.fetch]. The data can be read once, either as bytes or as a
 * stream.
 */
interface ResourceResponse {
    val metadata: ResourceMetadata

    fun abort()

    fun asBytes(): ByteArray

    fun asInputStream(): InputStream
}
