/*
 * Serves byte ranges of registered publication data sources to the WebView through the asset
 * loader. A request path names a data source id, a start offset and an end offset. The handler
 * looks the source up in the registry, fetches that chunk and returns it as an octet-stream with
 * permissive CORS headers. A malformed path, an unknown source or a fetch failure all yield the
 * same 404 response.
 */
package app.bridge2

import android.util.Log
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import app.reader.PublicationRegistry
import app.reader.ResourceIdentifier
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel
import java.io.ByteArrayInputStream

class AssetPathHandler(private val storage: PublicationRegistry): WebViewAssetLoader.PathHandler {
    companion object {
        /**
         * Sent on every response, success or error, so pages from any origin can GET the bytes and
         * read Content-Length.
         */
        private val corsHeaders = mapOf(
            "Cache-Control" to "no-cache",
            "Access-Control-Allow-Methods" to "GET",
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Expose-Headers" to "Content-Length"
        )
    }

    override fun handle(path: String): WebResourceResponse? {
        val pathParts = path.split("/")

        // Exactly three segments are required: "7/100/250" passes, while a trailing slash
        // ("7/100/250/") gives four segments and is rejected.
        if (pathParts.count() != 3) {
            return errorResponse()
        }

        val dataSourceId = pathParts[0].toIntOrNull()
        val startOfRequestedData = pathParts[1].toLongOrNull()
        val endOfRequestedData = pathParts[2].toLongOrNull()

        if (dataSourceId == null || startOfRequestedData == null || endOfRequestedData == null) {
            return errorResponse()
        }

        val source = storage.dataSources[ResourceIdentifier.DataSourceId(dataSourceId)]
            ?: return errorResponse()

        try {
            // fetch chunk from the data source
            val chunk = source.fetchChunk(startOfRequestedData, endOfRequestedData)

            // For "7/100/250" the code expects 150 bytes; a shorter or longer chunk is only logged
            // and is still returned with status 200.
            if (chunk.count().toLong() != endOfRequestedData - startOfRequestedData) {
                val expected = endOfRequestedData - startOfRequestedData
                val message = "Expected RandomAccessDataSource.fetchChunk($startOfRequestedData, $endOfRequestedData) to return $expected bytes of data. Actually got ${chunk.size} bytes."
                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
                    Log.e("TelnetroReaderFramework", message)
                }
            }

            // wrap the chunk in a stream for the response
            val byteArrayInputStream = ByteArrayInputStream(chunk)

            // return chunk
            return WebResourceResponse("application/octet-stream", null, 200, "OK", corsHeaders, byteArrayInputStream)
        }
        catch (_: Exception) {
            // Any exception from fetchChunk becomes the 404 error response instead of propagating
            // to the WebView.
            return errorResponse()
        }
    }

    private fun errorResponse(): WebResourceResponse {
        return WebResourceResponse("text/plain", "utf-8", 404, "ERROR", corsHeaders, null)
    }
}
