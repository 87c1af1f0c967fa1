/*
 * Serializes a ZIP archive's size and information to JSON bytes and back, through the bridge's
 * shared factory and mapper. Each instance holds one side only: built from an envelope it can only
 * produce bytes, and built from bytes it can only decode; the other call throws IOException.
 */
package app.zip.io

import app.archive.ZipArchiveInformationEnvelope
import app.bridge.NativeBridgeSerializer
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Writes a [ZipArchiveInformationEnvelope] as JSON bytes, or reads one back from them.
 */
class EnvelopeSerializer private constructor(
    private val envelope: ZipArchiveInformationEnvelope?,
    private val data: ByteArray?,
) {
    constructor(envelope: ZipArchiveInformationEnvelope) : this(envelope, null)

    constructor(data: ByteArray) : this(null, data)

    /**
     * Recomputed on each read, giving {"zipArchiveSize":n,"zipArchiveInformation":{...}}, with the
     * inner fields written by the information itself.
     */
    val bytes: ByteArray
        get() {
            val envelope = envelope ?: throw IOException("No envelope to serialize")
            val output = ByteArrayOutputStream()
            val generator = NativeBridgeSerializer.jsonFactory.createGenerator(output)
            generator.writeStartObject()
            generator.writeFieldName("zipArchiveSize")
            generator.writeNumber(envelope.zipArchiveSize)
            generator.writeFieldName("zipArchiveInformation")
            generator.writeStartObject()
            envelope.zipArchiveInformation.serialize(generator)
            generator.writeEndObject()
            generator.writeEndObject()
            // Closing flushes the generator's buffer into output; reading the bytes earlier could
            // return a truncated document.
            generator.close()
            return output.toByteArray()
        }

    fun decodeEnvelope(): ZipArchiveInformationEnvelope {
        val data = data ?: throw IOException("No data to decode")
        val parser = NativeBridgeSerializer.jsonFactory.createParser(data)
        // readValueAsTree needs a codec to build the tree, so this must be set first.
        parser.codec = NativeBridgeSerializer.objectMapper
        val node: ObjectNode = parser.readValueAsTree()
        // A missing size throws IOException, while a present but non-numeric one reads as 0
        // through asLong.
        val zipArchiveSize = node["zipArchiveSize"]?.asLong()
            ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformationEnvelope: 'zipArchiveSize'")
        // An absent information field, or one that is not an object, throws IOException.
        val information = node["zipArchiveInformation"] as? ObjectNode
            ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformationEnvelope: 'zipArchiveInformation'")
        return ZipArchiveInformationEnvelope(zipArchiveSize, ZipArchiveInformation.parse(information))
    }
}
