/*
 * Holds one key and value pair from publication storage and converts it to and from JSON.
 * serialize writes both as strings into an object the caller opens and closes. parse requires both
 * properties and throws IOException when either is absent.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class ReaderPublicationStorageEntry(
    public val key: String,

    public val value: String
) {
    override fun toString(): String = "ReaderPublicationStorageEntry(" +
            "key=$key, " +
            "value=$value)"

    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("key")
        generator.writeString(this.key)
        generator.writeFieldName("value")
        generator.writeString(this.value)
    }
    public companion object {
        public fun parse(node: ObjectNode): ReaderPublicationStorageEntry {
            val keyNode = node.get("key") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationStorageEntry: 'key'")
            val key = keyNode.asText()
            val valueNode = node.get("value") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationStorageEntry: 'value'")
            // Unlike the key of StorageRemoveItem, an explicit JSON null is not treated specially
            // here: asText turns it into the text "null".
            val value = valueNode.asText()
            return ReaderPublicationStorageEntry(key, value)
        }
    }
}
