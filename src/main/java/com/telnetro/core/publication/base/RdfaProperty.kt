/*
 * Holds an RDFa property name with an optional vocabulary prefix and copies both to and from a
 * JSON object with Jackson. serialize writes fields only, for an object the caller opens.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An RDFa property name with its vocabulary prefix.
 */
data class RdfaProperty(
    val property: String,
    val prefix: String?
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("property")
        generator.writeString(property)
        // A null prefix is kept as an explicit JSON null, and parse maps both null and an absent
        // key back to null. property, by contrast, must be present.
        if (prefix != null) {
            generator.writeFieldName("prefix")
            generator.writeString(prefix)
        } else {
            generator.writeNullField("prefix")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RdfaProperty {
            val property = (node.get("property") ?: throw IOException("JsonParser: Property missing when parsing RdfaProperty: 'property'")).asText()
            val prefix = node.get("prefix")?.takeUnless { it.isNull }?.asText()
            return RdfaProperty(
                property = property,
                prefix = prefix
            )
        }
    }
}
