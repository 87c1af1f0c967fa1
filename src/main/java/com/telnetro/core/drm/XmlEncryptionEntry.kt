/*
 * Carries one encrypted resource from an encryption manifest as its algorithm name, resource url
 * and optional encryption properties, and converts it to and from JSON with Jackson. serialize
 * writes its fields into an object the caller has opened and nests the properties in an object of
 * their own. parse reads the same names back and hands the nested object to
 * XmlEncryptionProperties.parse.
 */
package com.telnetro.core.drm

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An EncryptedData entry of META-INF/encryption.xml.
 *
 * @property algorithmName The name of the encryption method, as in EncryptionMethod/@Algorithm.
 * @property cipherRefUrl The url of the encrypted resource, as in CipherReference/@URI.
 * @property encryptionProperties The compression and original length, if given.
 */
data class XmlEncryptionEntry(
    val algorithmName: String,
    val cipherRefUrl: String,
    val encryptionProperties: XmlEncryptionProperties?,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("algorithmName")
        generator.writeString(algorithmName)
        generator.writeFieldName("cipherRefUrl")
        generator.writeString(cipherRefUrl)
        // Null properties are written as an explicit JSON null rather than left out, and parse
        // accepts either form.
        if (encryptionProperties != null) {
            generator.writeFieldName("encryptionProperties")
            // The braces around the nested properties are written here, and parse in turn requires
            // that value to be a JSON object.
            generator.writeStartObject()
            encryptionProperties.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("encryptionProperties")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): XmlEncryptionEntry {
            val algorithmName = (node.get("algorithmName")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionEntry: 'algorithmName'")).asText()
            val cipherRefUrl = (node.get("cipherRefUrl")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionEntry: 'cipherRefUrl'")).asText()
            // An absent key and a JSON null both give null properties. Any other value that is not
            // an object, such as a string, throws IOException.
            val encryptionProperties = node.get("encryptionProperties")?.takeUnless { it.isNull }?.let {
                XmlEncryptionProperties.parse(it as? ObjectNode
                    ?: throw IOException("JsonParser: Expected an object when parsing XmlEncryptionProperties. Actual: $it"))
            }
            return XmlEncryptionEntry(
                algorithmName = algorithmName,
                cipherRefUrl = cipherRefUrl,
                encryptionProperties = encryptionProperties,
            )
        }
    }
}
