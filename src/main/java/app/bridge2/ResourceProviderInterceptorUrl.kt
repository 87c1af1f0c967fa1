/*
 * Turns a request URI aimed at the internal resource-provider host into the provider id and the
 * requested resource URL, or null.
 */
package app.bridge2

import android.net.Uri

data class ResourceProviderInterceptorUrl(val resourceUrl: String, val resourceProviderId: Int) {

    companion object UrlParser {
        fun parse(uri: Uri): ResourceProviderInterceptorUrl? {
            try {
                if (uri.host != "appinternal.telnetro.com") return null
                if (uri.pathSegments.first() != "resourceprovider") return null
                val resourceProviderId = uri.pathSegments[1].toIntOrNull() ?: return null
                val resourceUrl = uri.getQueryParameter("resourceUrl")!!

                return ResourceProviderInterceptorUrl(resourceUrl, resourceProviderId)
            } catch (ex: Exception) {
                return null
            }
        }
    }
}
