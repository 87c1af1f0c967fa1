/*
 * Reads and writes a text value with optional language and direction tags. parse requires "value"
 * and passes any "direction" node to the enum parser, which throws on unknown text. serialize
 * emits bare fields in the order direction, language, value, leaving the enclosing braces to the
 * caller, as WpLinkedResourceData does.
 */
package com.telnetro.core.publication.wp

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class WpLocalizableString(val direction: WpLocalizableStringDirection? = null, val language: String? = null, val value: String) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (this.direction != null) {
            generator.writeFieldName("direction")
            // The enum writes its own code string as the value of this field.
            this.direction.serialize(generator)
        }

        if (this.language != null) {
            generator.writeFieldName("language")
            generator.writeString(this.language)
        }

        generator.writeFieldName("value")
        generator.writeString(this.value)
    }
    companion object {
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): WpLocalizableString {
            // Any present direction node goes to the enum parser, so an explicit JSON null also
            // fails there, because its text matches neither code.
            val directionNode: JsonNode? = objectNode.get("direction")
            val direction: WpLocalizableStringDirection? = directionNode?.run {
                WpLocalizableStringDirection.parse(directionNode)
            }
            val language: String? = objectNode.get("language")?.run {
                this.asText()
            }
            val valueNode: JsonNode? = objectNode.get("value")
            // value is the only required key; language and direction may be missing.
            if (valueNode == null) {
                throw IOException("JsonParser: Property missing when parsing WpLocalizableString: 'value'")
            }
            val value: String = valueNode.asText()

            return WpLocalizableString(direction, language, value)
        }
    }
}
