/*
 * Turns a native bridge message into a JSON string. A generator writes into an in-memory writer,
 * the serializer opens the top-level object, and the message writes its own fields.
 */
package app.bridge

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.StringWriter

object NativeBridgeSerializer {
    val jsonFactory = JsonFactory()

    /**
     * Reading JSON with this mapper ignores properties the target class does not declare instead
     * of failing.
     */
    val objectMapper: ObjectMapper =
        ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun serialize(message: NativeBridgeMessage): String {
        val stringWriter = StringWriter()
        val jsonGenerator = jsonFactory.createGenerator(stringWriter)
        jsonGenerator.writeStartObject()
        message.serialize(jsonGenerator)
        // With Jackson's default settings, close also ends any object still open and flushes
        // buffered output, so the writer is read only after this call.
        jsonGenerator.close()
        return stringWriter.toString()
    }
}
