/*
 * Holds five named string values (accent plus dark and light background and foreground) and
 * converts them to and from JSON with Jackson. serialize writes them as field/value pairs, and
 * parse reads them back from an ObjectNode under the same five names.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStylePalette(
  val accent: String,
  val backgroundDark: String,
  val backgroundLight: String,
  val foregroundDark: String,
  val foregroundLight: String
) {
    /**
     * Writes fields only, never writeStartObject or writeEndObject, so the caller must already
     * have opened an object; at the top level or inside an array, Jackson rejects the first
     * writeFieldName.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("accent")
        generator.writeString(this.accent)

        generator.writeFieldName("backgroundDark")
        generator.writeString(this.backgroundDark)

        generator.writeFieldName("backgroundLight")
        generator.writeString(this.backgroundLight)

        generator.writeFieldName("foregroundDark")
        generator.writeString(this.foregroundDark)

        generator.writeFieldName("foregroundLight")
        generator.writeString(this.foregroundLight)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStylePalette {
            // node.get returns null only when the key is absent, so an explicit JSON null passes
            // this check as a NullNode; the checks run in field order, so only the first missing
            // property is reported.
            val accent = node.get("accent")
            if (accent == null) {
                throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'accent'")
            }

            val backgroundDark = node.get("backgroundDark")
            if (backgroundDark == null) {
                throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'backgroundDark'")
            }

            val backgroundLight = node.get("backgroundLight")
            if (backgroundLight == null) {
                throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'backgroundLight'")
            }

            val foregroundDark = node.get("foregroundDark")
            if (foregroundDark == null) {
                throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'foregroundDark'")
            }

            val foregroundLight = node.get("foregroundLight")
            if (foregroundLight == null) {
                throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'foregroundLight'")
            }

            // asText converts a value rather than rejecting it: {"accent": 12} gives "12", and a
            // JSON null gives "null".
            return PublicationStylePalette(
              accent.asText(),
              backgroundDark.asText(),
              backgroundLight.asText(),
              foregroundDark.asText(),
              foregroundLight.asText()
            )
        }
    }
}
