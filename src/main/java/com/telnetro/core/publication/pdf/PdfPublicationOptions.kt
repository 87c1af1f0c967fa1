/*
 * Holds four publication options and converts them to and from JSON. serialize writes every field
 * into an object the caller has already opened, and parse reads them back from an ObjectNode,
 * using the constructor's defaults for absent keys.
 */
package com.telnetro.core.publication.pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PdfPublicationOptions(
    val chunkSize: Int = 128_000,

    val disableFontFace: Boolean = false,

    val enableDeterministicChunkRequests: Boolean = false,

    val password: String? = null,
) {
    /**
     * Writes field entries only, with no start or end object, so the caller must call it between
     * writeStartObject and writeEndObject.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("chunkSize")
        generator.writeNumber(this.chunkSize)

        generator.writeFieldName("disableFontFace")
        generator.writeBoolean(this.disableFontFace)

        generator.writeFieldName("enableDeterministicChunkRequests")
        generator.writeBoolean(this.enableDeterministicChunkRequests)

        if (this.password != null) {
            generator.writeFieldName("password")
            generator.writeString(this.password)
        } else {
            // A null password is written as an explicit JSON null rather than omitted, and parse
            // turns that null back into a Kotlin null.
            generator.writeNullField("password")
        }
    }

    companion object {
        fun parse(node: ObjectNode): PdfPublicationOptions {
            val chunkSizeNode = node["chunkSize"]
            // The default applies only when the key is absent; an explicit JSON null gives a
            // NullNode, whose asInt() is 0, not 128_000.
            val chunkSize = chunkSizeNode?.asInt() ?: 128_000

            val disableFontFaceNode = node["disableFontFace"]
            val disableFontFace = disableFontFaceNode?.asBoolean() ?: false

            val enableDeterministicChunkRequestsNode = node["enableDeterministicChunkRequests"]
            val enableDeterministicChunkRequests = enableDeterministicChunkRequestsNode?.asBoolean() ?: false

            val passwordNode = node["password"]
            val password = if((passwordNode != null) && !passwordNode.isNull) {
                passwordNode.asText()
            } else {
                null
            }

            return PdfPublicationOptions(
                chunkSize = chunkSize,

                disableFontFace = disableFontFace,

                enableDeterministicChunkRequests = enableDeterministicChunkRequests,

                password = password,
            )
        }
    }
}
