/*
 * Converts an object holding two nullable integers to and from JSON. parse reads an already-built
 * Jackson ObjectNode, and serialize writes the same two keys through a streaming JsonGenerator, so
 * serialized output parses back to an equal object.
 */
package com.telnetro.core.drm

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class XmlEncryptionProperties(
    val compressionMethod: Int?,
    val originalLength: Int?,
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): XmlEncryptionProperties {
            // A missing key throws IOException, but a key holding JSON null gives null; asInt on
            // any other non-numeric node gives Jackson's default of 0.
            val compressionMethodNode = node.get("compressionMethod")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionProperties: 'compressionMethod'")
            val compressionMethod = if (compressionMethodNode.isNull) null else compressionMethodNode.asInt()
            val originalLengthNode = node.get("originalLength")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionProperties: 'originalLength'")
            return XmlEncryptionProperties(
                compressionMethod = compressionMethod,
                originalLength = originalLengthNode.let { if (it.isNull) null else it.asInt() },
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Only field entries are written, so the caller must already have opened the enclosing
        // object. Nulls are written explicitly because parse rejects absent keys.
        compressionMethod?.let {
            generator.writeFieldName("compressionMethod")
            generator.writeNumber(it)
        } ?: run {
            generator.writeNullField("compressionMethod")
        }

        originalLength?.let {
            generator.writeFieldName("originalLength")
            generator.writeNumber(it)
        } ?: run {
            generator.writeNullField("originalLength")
        }
    }
}
