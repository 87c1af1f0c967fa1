/*
 * Holds one XML attribute (local name, optional namespace URI and prefix, value) and converts it
 * to and from JSON with Jackson. serialize writes four fields, and parse expects exactly those
 * field names back from an ObjectNode. The two must therefore change together.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class AttributeData(
    val localName: String,
    val namespaceURI: String?,
    val prefix: String?,
    val value: String,
) {

    /**
     * Only fields are written, with no start or end of object, so the caller must open and close
     * the enclosing JSON object. Null namespaceURI and prefix are written as explicit JSON nulls,
     * not left out, because parse rejects absent keys.
     */
    fun serialize(generator: JsonGenerator){
        generator.writeFieldName("localName")
        generator.writeString(this.localName)
        if (this.namespaceURI != null) {
            generator.writeFieldName("namespaceURI")
            generator.writeString(this.namespaceURI)
        } else {
            generator.writeNullField("namespaceURI")
        }
        if (this.prefix != null) {
            generator.writeFieldName("prefix")
            generator.writeString(this.prefix)
        } else {
            generator.writeNullField("prefix")
        }
        generator.writeFieldName("value")
        generator.writeString(this.value)
    }

    companion object {
        fun parse(node: ObjectNode): AttributeData {
            // Indexing returns null only when the key is absent; a JSON null arrives as a null
            // node. So a missing key throws IOException, while an explicit null is accepted.
            val localNameNode = node["localName"]
                ?: throw IOException("JsonParser: Property missing when parsing AttributeData: 'localName'")
            // asText turns non-text nodes into text: a JSON null here becomes the string "null",
            // and the number 5 becomes "5".
            val localName = localNameNode.asText()

            val namespaceUriNode = node["namespaceURI"]
                ?: throw IOException("JsonParser: Property missing when parsing AttributeData: 'namespaceURI'")
            // The isNull check is needed because asText on a null node would yield the string
            // "null" instead of a Kotlin null.
            val namespaceUri: String? = if (namespaceUriNode.isNull) null else namespaceUriNode.asText()

            val prefixNode = node["prefix"]
                ?: throw IOException("JsonParser: Property missing when parsing AttributeData: 'prefix'")
            val prefix: String? = if (prefixNode.isNull) null else prefixNode.asText()

            val valueNode = node["value"]
                ?: throw IOException("JsonParser: Property missing when parsing AttributeData: 'value'")
            val value = valueNode.asText()

            return AttributeData(
                localName,
                namespaceUri,
                prefix,
                value
            )
        }
    }
}
