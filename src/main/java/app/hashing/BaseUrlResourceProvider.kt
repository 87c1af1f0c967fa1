/*
 * Wraps another resource provider so that fetch and fetchMetadata resolve each url against a
 * parsed base uri and encode its path segments before delegating, while every other
 * ResourceProvider member is forwarded unchanged through Kotlin delegation.
 */
package app.hashing

import android.net.Uri
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ResourceMetadata
import app.manifest.UrlUtils

/**
 * Resource provider that resolves all urls relative to the provided base url.
 */
class BaseUrlResourceProvider(
        private val backingResourceProvider: ResourceProvider,

        /**
         * Base url to use when resolving relative urls
         */
        override val baseUrl: String?,
) : ResourceProvider by backingResourceProvider {
    /**
     * Parsed once at construction and null whenever baseUrl is null; that null is handed to
     * UrlUtils.resolveUrl as is.
     */
    private val baseUri: Uri? = baseUrl?.let(Uri::parse)

    override fun fetch(
            url: String,
            options: ResourceRequestOptions,
    ): ResourceResponse {
        val resolvedUrl = UrlUtils.resolveUrl(url, baseUri)
        val encodedResolvedUrl = UrlUtils.encodePathSegments(resolvedUrl)
        return backingResourceProvider.fetch(encodedResolvedUrl.toString(), options)
    }

    override fun fetchMetadata(
            url: String,
            options: ResourceRequestOptions,
    ): ResourceMetadata {
        // Uses the same resolve-then-encode steps as fetch, so a metadata lookup targets the same
        // url as the matching fetch.
        val resolvedUrl = UrlUtils.resolveUrl(url, baseUri)
        val encodedResolvedUrl = UrlUtils.encodePathSegments(resolvedUrl)
        return backingResourceProvider.fetchMetadata(encodedResolvedUrl.toString(), options)
    }
}
