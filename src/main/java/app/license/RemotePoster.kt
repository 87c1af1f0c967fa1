/*
 * Sends a string body by HTTP POST on the IO dispatcher and returns the response body as one
 * string. An optional key goes in a custom header, and each response line is trimmed and appended
 * with no separator.
 */
package app.license

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

class RemotePoster {
    suspend fun postData(url: String, json: String, apiKey:String?): String = withContext(Dispatchers.IO) {
        val url = URL(url)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "text/plain")
        conn.setRequestProperty("Accept", "text/plain")

        if (apiKey != null)
        {
            conn.setRequestProperty("Telnetro-Endpoint", apiKey);
        }

        // Connecting waits at most 15 seconds, and the read timeout keeps its default.
        conn.connectTimeout = 15000
        conn.doOutput = true

        // The body is always encoded as UTF-8 bytes.
        val postData: ByteArray = json.toByteArray(StandardCharsets.UTF_8)

        // Closing the stream with use ends the request body before the response is read.
        conn.outputStream.use { os: OutputStream ->
            os.write(postData, 0, postData.size)
        }

        val response = StringBuilder()
        // For error status codes, getInputStream throws IOException, so the call fails instead of
        // returning a body.
        BufferedReader(
            InputStreamReader(conn.inputStream, "utf-8")
        ).use { br ->
            var responseLine: String? = null
            // Line breaks and edge whitespace are dropped, so the lines "a " and " b" become "ab".
            while (br.readLine().also { responseLine = it } != null) {
                response.append(responseLine!!.trim())
            }

        }
        conn.disconnect()
        response.toString()
    }
}
