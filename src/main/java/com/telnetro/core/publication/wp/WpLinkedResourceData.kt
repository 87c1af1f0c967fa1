/*
 * Converts a linked-resource record between a Jackson tree and streamed JSON. parse reads each
 * optional key from an ObjectNode. It recurses into itself for "alternate" and hands "description"
 * and "name" entries to WpLocalizableString. It throws IOException when "url" is absent or a
 * nested entry is not an object. serialize writes only the fields of an object the caller has
 * already opened, and adds the braces itself around each nested element. Null properties are
 * skipped rather than written as JSON null, and "url" is always written.
 */
package com.telnetro.core.publication.wp

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Every property but url is nullable and defaults to null, so an instance built from just a url
 * serializes to a single-field object.
 */
data class WpLinkedResourceData(val alternate: List<WpLinkedResourceData>? = null, val description: WpLocalizableString? = null, val duration: String? = null, val encodingFormat: String? = null, val extraProperties: Map<String, String>? = null, val integrity: String? = null, val name: List<WpLocalizableString>? = null, val rel: List<String>? = null, val type: List<String>? = null, val url: String) {
    /**
     * Writes fields in a fixed order, alternate first and url last, whatever order the input JSON
     * had; the caller must wrap the output in writeStartObject and writeEndObject.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (this.alternate != null) {
            generator.writeFieldName("alternate")
            generator.writeStartArray()
            for (value in this.alternate) {
                // Each alternate is a full WpLinkedResourceData whose serialize writes bare
                // fields, so the braces are added here, and nesting depth follows the data.
                generator.writeStartObject()
                value.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        if (this.description != null) {
            generator.writeFieldName("description")
            // WpLocalizableString.serialize also writes bare fields, so this caller supplies the
            // enclosing object.
            generator.writeStartObject()
            this.description.serialize(generator)
            generator.writeEndObject()
        }

        if (this.duration != null) {
            generator.writeFieldName("duration")
            generator.writeString(this.duration)
        }

        if (this.encodingFormat != null) {
            generator.writeFieldName("encodingFormat")
            generator.writeString(this.encodingFormat)
        }

        if (this.extraProperties != null) {
            generator.writeFieldName("extraProperties")
            generator.writeStartObject()
            // Output order follows the map's iteration order, and every value is written as a JSON
            // string.
            for ((key, value) in this.extraProperties) {
                generator.writeFieldName(key)
                generator.writeString(value)
            }
            generator.writeEndObject()
        }

        if (this.integrity != null) {
            generator.writeFieldName("integrity")
            generator.writeString(this.integrity)
        }

        if (this.name != null) {
            generator.writeFieldName("name")
            generator.writeStartArray()
            for (value in this.name) {
                generator.writeStartObject()
                value.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        // rel and type hold plain strings, so their elements are written directly with no object
        // wrapper.
        if (this.rel != null) {
            generator.writeFieldName("rel")
            generator.writeStartArray()
            for (value in this.rel) {
                generator.writeString(value)
            }
            generator.writeEndArray()
        }

        if (this.type != null) {
            generator.writeFieldName("type")
            generator.writeStartArray()
            for (value in this.type) {
                generator.writeString(value)
            }
            generator.writeEndArray()
        }

        // url needs no null check because the constructor requires it, so every serialized object
        // ends with this field.
        generator.writeFieldName("url")
        generator.writeString(this.url)
    }
    companion object {
        /**
         * Builds an instance from one JSON object; keys other than the ten read here are ignored.
         */
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): WpLinkedResourceData {
            // Iterating a JsonNode yields array elements, or field values for an object; a scalar
            // yields nothing, giving an empty list rather than an error.
            val alternate: List<WpLinkedResourceData>? = objectNode.get("alternate")?.run {
                mutableListOf<WpLinkedResourceData>().apply {
                    for (value in this@run) {
                        if (value !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing WpLinkedResourceData. Actual: $value")
                        }
                        // The recursive call applies the same rules, so a nested alternate without
                        // url fails the whole parse.
                        add(parse(value))
                    }
                }
            }
            val description: WpLocalizableString? = objectNode.get("description")?.run {
                if (this !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WpLocalizableString. Actual: $this")
                }
                WpLocalizableString.parse(this)
            }
            val duration: String? = objectNode.get("duration")?.run {
                // asText turns numbers and booleans into their text, for example 12 becomes "12".
                this.asText()
            }
            val encodingFormat: String? = objectNode.get("encodingFormat")?.run {
                this.asText()
            }
            val extraProperties: Map<String, String>? = objectNode.get("extraProperties")?.run {
                if (this !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing extraPropertiesNode. Actual: $this")
                }
                mutableMapOf<String, String>().apply {
                    // fields() yields key/value entries, and each value is flattened with asText
                    // into the string map.
                    for (entry in this@run.fields()) {
                        put(entry.key, entry.value.asText())
                    }
                }
            }
            val integrity: String? = objectNode.get("integrity")?.run {
                this.asText()
            }
            val name: List<WpLocalizableString>? = objectNode.get("name")?.run {
                mutableListOf<WpLocalizableString>().apply {
                    for (value in this@run) {
                        if (value !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing WpLocalizableString. Actual: $value")
                        }
                        add(WpLocalizableString.parse(value))
                    }
                }
            }
            // Each element is stored as its asText form, with no check that it is a JSON string.
            val rel: List<String>? = objectNode.get("rel")?.run {
                mutableListOf<String>().apply {
                    for (value in this@run) {
                        add(value.asText())
                    }
                }
            }
            val type: List<String>? = objectNode.get("type")?.run {
                mutableListOf<String>().apply {
                    for (value in this@run) {
                        add(value.asText())
                    }
                }
            }
            // url is the only required key here; its absence aborts the parse with IOException.
            val urlNode: JsonNode? = objectNode.get("url")
            if (urlNode == null) {
                throw IOException("JsonParser: Property missing when parsing WpLinkedResourceData: 'url'")
            }
            val url: String = urlNode.asText()

            // Arguments are positional and must follow the constructor's parameter order.
            return WpLinkedResourceData(alternate, description, duration, encodingFormat, extraProperties, integrity, name, rel, type, url)
        }
    }
}
