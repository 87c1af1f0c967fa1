/*
 * Carries one entity's descriptive data and converts it to and from JSON. serialize writes fields
 * in a fixed order into an object the caller has opened, skipping null optional fields but always
 * writing name. parse reverses this from an ObjectNode, treating absent keys as null and requiring
 * name. It throws IOException when extraProperties or any name element is not a JSON object, and
 * it hands each name element to WpLocalizableString.parse.
 */
package com.telnetro.core.publication.wp

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Data about a MileDex entity.
 */
data class WpEntityData(
    /**
     * Extra properties for the entity.
     */
    val extraProperties: Map<String, String>? = null,

    /**
     * Identifier for the entity.
     */
    val id: String? = null,

    /**
     * Unique identifiers for the entity.
     */
    val identifier: List<String>? = null,

    /**
     * Localized variants of the entity name.
     */
    val name: List<WpLocalizableString>,

    /**
     * Entity type designators.
     */
    val type: List<String>? = null,

    /**
     * Hyperlink to a site with information about the entity.
     */
    val url: String? = null,
) {
    /**
     * Emits only field entries, so the caller must open and close the enclosing object. Optional
     * fields that are null are left out entirely rather than written as JSON null.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (this.extraProperties != null) {
            generator.writeFieldName("extraProperties")
            generator.writeStartObject()
            for ((key, value) in this.extraProperties) {
                generator.writeFieldName(key)
                generator.writeString(value)
            }
            generator.writeEndObject()
        }

        if (this.id != null) {
            generator.writeFieldName("id")
            generator.writeString(this.id)
        }

        if (this.identifier != null) {
            generator.writeFieldName("identifier")
            generator.writeStartArray()
            for (item in this.identifier) {
                generator.writeString(item)
            }
            generator.writeEndArray()
        }

        // name needs no null check because it is non-nullable, and an empty list still produces
        // "name": [].
        generator.writeFieldName("name")
        generator.writeStartArray()
        for (item in this.name) {
            // Each element is wrapped in its own object here, around whatever item.serialize
            // writes.
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        if (this.type != null) {
            generator.writeFieldName("type")
            generator.writeStartArray()
            for (item in this.type) {
                generator.writeString(item)
            }
            generator.writeEndArray()
        }

        if (this.url != null) {
            generator.writeFieldName("url")
            generator.writeString(this.url)
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WpEntityData {
            val extraPropertiesNode = node["extraProperties"]
            val extraProperties = if (extraPropertiesNode == null) {
                null
            } else {
                if (extraPropertiesNode is ObjectNode) {
                    // associate builds an insertion-ordered map, so keys keep their JSON order and
                    // serialize writes them back in that order. Each value is read with asText(),
                    // so {"a":"x"} gives a -> x.
                    extraPropertiesNode.fields().asSequence().associate { (key, value) ->
                        key to value.asText()
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing extraPropertiesNode. Actual: ${extraPropertiesNode}")
                }
            }

            val idNode = node["id"]
            val id = idNode?.asText()

            val identifierNode = node["identifier"]
            // Mapping iterates the node's children, so an array like ["a","b"] gives a two-item
            // list of their text values.
            val identifier = identifierNode?.map { it.asText() }

            // name is the only mandatory key: a missing key throws, while an empty array is
            // accepted and yields an empty list.
            val nameNode = node["name"] ?: throw IOException("JsonParser: Property missing when parsing WpEntityData: 'name'")
            val name = nameNode.map {
                // Every element must be an object, and a single non-object element aborts the
                // whole parse with IOException.
                if (it is ObjectNode) {
                    WpLocalizableString.parse(it)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing WpLocalizableString. Actual: ${it}")
                }
            }

            val typeNode = node["type"]
            val type = typeNode?.map { it.asText() }

            val urlNode = node["url"]
            val url = urlNode?.asText()

            return WpEntityData(
                extraProperties = extraProperties,
                id = id,
                identifier = identifier,
                name = name,
                type = type,
                url = url,
            )
        }
    }
}
