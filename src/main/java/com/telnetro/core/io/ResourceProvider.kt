package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata

interface ResourceProvider {
    /**
     * The base URL of this provider.
     */
    val baseUrl: String

    /**
     * A list of resources that are available.
     */
    val resourceManifest: List<ResourceMetadata>

    fun acceptsUrl(url: String): Boolean

    /**
     * By default, no accept list and no byte range are sent.
     */
    fun fetchMetadata(url: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceMetadata

    /**
     * The same defaults apply here: no accept list and no byte range.
     */
    fun fetch(url: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceResponse
}
