/*
 * Answers WebView requests by looking up a resource provider in the PublicationRegistry and
 * turning its result into a WebResourceResponse. createResponse parses the URL, reads the range
 * and Accept headers into ResourceRequestOptions, then fetches the full response for GET or only
 * metadata for HEAD. Both paths share buildResponseHeaders, so a HEAD gets the same headers as the
 * matching GET. Failures reach the caller as thrown exceptions, not as error status codes.
 */
package app.bridge2

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.reader.PublicationRegistry
import app.reader.ResourceIdentifier
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.base.ByteRangeRequest
import com.telnetro.core.io.base.ResourceMetadata

class ResourceWebRequestHandler(private val storage: PublicationRegistry) {

    /**
     * Serves GET and HEAD requests for resources of a registered resource provider.
     */
    fun createResponse(request: WebResourceRequest): WebResourceResponse {
        when (request.method) {

            "GET" -> {
                val resourceInfo = ResourceProviderInterceptorUrl.parse(request.url)
                    ?: throw BadRequestException("Invalid URL ${request.url}")

                val resourceUrl = resourceInfo.resourceUrl
                val range = parseRange(request)
                val acceptTypes = parseAcceptTypes(request)
                val resourceRequestOptions = ResourceRequestOptions(
                    accept = acceptTypes,
                    range = range,
                )

                // The integer id from the URL is wrapped in ResourceProviderId to key the
                // registry's provider map.
                val resourceProviderId = ResourceIdentifier.ResourceProviderId(resourceInfo.resourceProviderId)
                val resourceProvider = storage.resourceProviders[resourceProviderId]
                    ?: throw ResourceProviderNotFoundException()
                val response = resourceProvider.fetch(resourceUrl, resourceRequestOptions)


                val responseHeaders: Map<String, String>? =
                    buildResponseHeaders(
                        metadata = response.metadata,
                        resourcePath = resourceUrl,
                        request = range,
                        options = resourceRequestOptions
                    )
                // Status is 200 even for range requests, and the served range is reported in
                // X-Telnetro-Content-Range. MIME type and encoding are null here, so Content-Type
                // comes only from the header map.
                return WebResourceResponse(
                    null,
                    null,
                    200,
                    "OK",
                    responseHeaders,
                    response.asInputStream()
                )
            }
            "HEAD" -> {
                val resourceInfo = ResourceProviderInterceptorUrl.parse(request.url)
                    ?: throw BadRequestException("Invalid URL ${request.url}")

                val resourceUrl = resourceInfo.resourceUrl
                val range = parseRange(request)
                val acceptTypes = parseAcceptTypes(request)
                val resourceRequestOptions = ResourceRequestOptions(
                    accept = acceptTypes,
                    range = range,
                )

                val resourceProviderId = ResourceIdentifier.ResourceProviderId(resourceInfo.resourceProviderId)
                val resourceProvider = storage.resourceProviders[resourceProviderId]
                    ?: throw ResourceProviderNotFoundException()

                // HEAD asks only for metadata, so no body is read and the response stream is null.
                val metadata = resourceProvider.fetchMetadata(
                    resourceUrl,
                    resourceRequestOptions,
                )


                val responseHeaders: Map<String, String>? =
                    buildResponseHeaders(
                        metadata = metadata,
                        resourcePath = resourceUrl,
                        request = range,
                        options = resourceRequestOptions,
                    )

                return WebResourceResponse(
                    null,
                    null,
                    200,
                    "OK",
                    responseHeaders,
                    null,
                )

            }
            else -> {
                throw MethodNotAllowedException()
            }
        }
    }

    companion object {
        private fun buildResponseHeaders(
            metadata: ResourceMetadata,
            resourcePath: String,
            request: ByteRangeRequest?,
            options: ResourceRequestOptions
        ): Map<String, String> {
            // no-store is set on every response, so the WebView cache keeps no copy of served
            // resources.
            val headers = mutableMapOf("Cache-Control" to "no-store")


            // Any value other than true advertises none.
            headers["Accept-Ranges"] = when (metadata.acceptsRanges) {
              true-> "bytes"
              else -> "none"
            }

            // Compute MIME type, if not already set
            val mimeType = metadata.mediaType
                ?: MimeTypes.mimeTypes[resourcePath.split(".").last()]
            // The media type falls back to MimeTypes.mimeTypes, keyed by the text after the last
            // dot of the path (the whole path if it has no dot). If both lookups give null, no
            // Content-Type header is sent.
            mimeType?.let { headers["Content-Type"] = it }


            // Content-Length is the byte count served: start 0 and end 100 give 100, and start 400
            // with an open end and size 1000 give 600. Without a range it is the full size, and an
            // unknown size leaves the header out.
            val size = if (request != null) {
                (request.end ?: metadata.size)?.minus(request.start)
            }else{
                metadata.size
            }

            size?.let { headers["Content-Length"] = it.toString() }


            // The end is echoed as inclusive, so start 0 and end 100 on a 1000-byte resource give
            // bytes 0-99/1000. An unknown size is written as *, and an open end with an unknown
            // size gives no header.
            val contentRange = options.range?.let { range ->
                // Determine end byte position
                val end = (range.end ?: metadata.size) ?: return@let null
                val suffix = metadata.size?.toString() ?: "*"
                "bytes ${options.range?.start}-${end - 1}/$suffix"
            }
            contentRange?.let { headers["X-Telnetro-Content-Range"] = it }

            return headers
        }

        /**
         * Parse the optional X-Telnetro-Range request header
         */
        private fun parseRange(request: WebResourceRequest) =
            request.requestHeaders["X-Telnetro-Range"]?.let {
                if (!it.startsWith("bytes")) {
                    throw BadRequestException("The request does not contain the correct data")
                }
                // The header's inclusive end is stored plus one, so bytes=0-99 becomes
                // ByteRangeRequest(0, 100), while bytes=500- leaves the end null.
                val intValues = it.removePrefix("bytes=")
                    .split("-")
                    .let { Pair(it.first().toLong(), it.last().takeIf { s -> s.isNotEmpty() }?.toLong()?.plus(1)) }

                ByteRangeRequest(intValues.first, intValues.second)
            }
        private fun parseAcceptTypes(request: WebResourceRequest): List<String>? {
            val headerValue = request.requestHeaders["Accept"]
            if (headerValue != null) {
                return headerValue.split(",").map { it.trim() }
            }
            return null
        }
    }
}
