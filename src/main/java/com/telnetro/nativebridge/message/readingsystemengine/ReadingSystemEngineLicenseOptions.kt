/*
 * Holds a licence key and secret and moves them to and from JSON: serialize writes both as string
 * fields into an object the caller has already opened, and parse requires both properties on an
 * ObjectNode and throws IOException when either is missing.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReadingSystemEngineLicenseOptions(
    val licenseApiKey: String,
    val licenseApiSecret: String
) {
    /**
     * Writes no braces, so the caller must wrap this between writeStartObject and writeEndObject.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("licenseApiKey")
        generator.writeString(licenseApiKey)
        generator.writeFieldName("licenseApiSecret")
        generator.writeString(licenseApiSecret)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReadingSystemEngineLicenseOptions {
            val licenseApiKeyNode = node.get("licenseApiKey")
                ?: throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'licenseApiKey'")
            // asText converts a non-text node instead of rejecting it, so a number 123 becomes
            // "123".
            val licenseApiKey = licenseApiKeyNode.asText()
            val licenseApiSecretNode = node.get("licenseApiSecret")
                ?: throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'licenseApiSecret'")
            val licenseApiSecret = licenseApiSecretNode.asText()

            return ReadingSystemEngineLicenseOptions(
                licenseApiKey = licenseApiKey,
                licenseApiSecret = licenseApiSecret
            )
        }
    }
}
