/*
 * Holds two reset flags, each false by default, and maps them to and from JSON; parse treats both
 * fields as optional.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleTypographyResetOptions(
  val removePublicationDefinedFontSizes: Boolean = false,
  val removePublicationDefinedLineHeights: Boolean = false
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("removePublicationDefinedFontSizes")
        generator.writeBoolean(this.removePublicationDefinedFontSizes)

        generator.writeFieldName("removePublicationDefinedLineHeights")
        generator.writeBoolean(this.removePublicationDefinedLineHeights)
    }

    companion object {
        /**
         * Unlike the sibling parsers this never throws: an absent key gives null, which ?: turns
         * into false, matching the constructor defaults. asBoolean maps a JSON null to false and
         * the text "true" to true, while serialize always writes both flags.
         */
        fun parse(node: ObjectNode): PublicationStyleTypographyResetOptions {
            val removePublicationDefinedFontSizes = node.get("removePublicationDefinedFontSizes")
            val removePublicationDefinedLineHeights = node.get("removePublicationDefinedLineHeights")

            return PublicationStyleTypographyResetOptions(
              removePublicationDefinedFontSizes?.asBoolean() ?: false,
              removePublicationDefinedLineHeights?.asBoolean() ?: false
            )
        }
    }
}
