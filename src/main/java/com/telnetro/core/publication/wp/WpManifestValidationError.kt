/*
 * Carries a validation message and the optional property it concerns. Unlike the optional fields
 * of the other types here, "property" is always written, as JSON null when absent. parse requires
 * the key to exist but accepts null as its value, and "message" is required too.
 * WpManifestValidationErrorProperty handles the property value in both directions.
 */
package com.telnetro.core.publication.wp

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class WpManifestValidationError(val property: WpManifestValidationErrorProperty?, val message: String) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (this.property != null) {
            generator.writeFieldName("property")
            this.property.serialize(generator)
        } else {
            // writeNullField writes the name and a null value together, so the key survives a
            // round trip through parse.
            generator.writeNullField("property")
        }

        generator.writeFieldName("message")
        generator.writeString(this.message)
    }
    companion object {
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): WpManifestValidationError {
            val propertyNode: JsonNode? = objectNode.get("property")
            if (propertyNode == null) {
                throw IOException("JsonParser: Property missing when parsing WpManifestValidationError: 'property'")
            }
            // An explicit null gives a null property, while a missing key has already thrown
            // above.
            val property: WpManifestValidationErrorProperty? = if (propertyNode.isNull) { null } else {
                WpManifestValidationErrorProperty.parse(propertyNode)
            }
            val messageNode: JsonNode? = objectNode.get("message")
            if (messageNode == null) {
                throw IOException("JsonParser: Property missing when parsing WpManifestValidationError: 'message'")
            }
            // asText stores a non-string message in its text form.
            val message: String = messageNode.asText()

            return WpManifestValidationError(property, message)
        }
    }
}
