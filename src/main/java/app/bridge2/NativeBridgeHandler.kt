/*
 * Receives JSON strings from page script through the JavascriptInterface method and parses each
 * into a tree with the shared serializer's mapper. Each envelope that parses is forwarded to
 * handleEnvelope; input that parses to null is dropped.
 */
package app.bridge2

import android.webkit.JavascriptInterface
import app.bridge.NativeBridgeSerializer
import com.telnetro.nativebridge.message.NativeBridgeEnvelope

class NativeBridgeHandler(val handleEnvelope: (NativeBridgeEnvelope) -> Unit) {
    companion object {

    }

    @JavascriptInterface
    fun handleMessage(json: String) {
        val parser = NativeBridgeSerializer.jsonFactory.createParser(json)
        parser.codec = NativeBridgeSerializer.objectMapper

        val envelope = NativeBridgeEnvelope.parse(parser.readValueAsTree())

        if (envelope != null) {
            handleEnvelope(envelope)
        }
    }
}
