/*
 * WebView client that cancels navigation except to blob: and data: URLs and reports render-process
 * loss to an optional handler. It answers resource loads in two stages: the asset loader first,
 * then the request handler for the internal host. Failures thrown by that handler become
 * plain-text error responses. Any other request returns null, so the WebView fetches it itself.
 */
package app.bridge2

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

class AssetWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val interceptor: ResourceWebRequestHandler): WebViewClientCompat() {

    /**
     * When set, a render-process crash is reported here and counted as handled; when null, the
     * default handling applies.
     */
    var renderProcessGoneHandler: (() -> Unit)? = null

    // Handle link clicks and redirects
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // We block all links, except for those using blob/data URLs
        return request.url.scheme != "blob" && request.url.scheme != "data"
    }

    /**
     * Same blocking rule for the older string-based callback; a null URL returns false, so that
     * navigation is not blocked.
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // We block all links, except for those using blob/data URLs
        return url != null && !url.startsWith("blob:") && !url.startsWith("data:")
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Read into a local once so the null check and the call use the same value.
        val onRenderProcessGoneHandler = renderProcessGoneHandler
        if (onRenderProcessGoneHandler != null) {
            onRenderProcessGoneHandler()

            // Declare this gone callback as consumed
            return true
        }
        // Fall back to the default handling
        return super.onRenderProcessGone(view, detail)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request != null) {
            // Asset loader paths take precedence, so the internal-host handler sees only requests
            // the loader did not match.
            val assetLoaderResponse = assetLoader.shouldInterceptRequest(request.url)
            if (assetLoaderResponse != null) {
                return assetLoaderResponse
            }

            try {
                val url = request.url
                if (url.host == "appinternal.telnetro.com") {
                    // Only intercept the request if it's a match for the internal host
                    return interceptor.createResponse(request)
                }
            }
            catch (e: ResourceException) {
                // ResourceException is caught before Exception, so its subclasses map to 405 or
                // 400 here; any other ResourceException is also answered with 400.
                return when(e) {
                    is MethodNotAllowedException -> WebResourceResponse("text/plain", "utf-8", 405, "Method Not Allowed", null, null)
                    is BadRequestException -> WebResourceResponse("text/plain", "utf-8", 400, "Bad request", null, null)
                    else -> WebResourceResponse("text/plain", "utf-8", 400, "Bad request", null, null)
                }
            }
            catch (e: Exception) {
                // Any other failure becomes a 500 whose reason phrase is the exception message, or
                // "Internal Error" when the exception has none.
                return WebResourceResponse("text/plain", "utf-8", 500, e.message ?: "Internal Error", null, null)
            }
        }

        return null
    }
}
