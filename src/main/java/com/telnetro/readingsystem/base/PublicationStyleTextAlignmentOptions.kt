/*
 * Holds a list of preserved text alignments plus a default alignment, and maps both to and from
 * JSON. Each TextAlignment is written and read by its own serialize and parse; this class supplies
 * only the field names and the array around the list.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleTextAlignmentOptions(
  val preserved: List<TextAlignment>,
  val defaultAlignment: TextAlignment
) {
    /**
     * Expects the caller to have opened the enclosing object; an empty preserved list still writes
     * [].
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("preserved")
        generator.writeStartArray()
        for (alignment in this.preserved) {
            alignment.serialize(generator)
        }
        generator.writeEndArray()

        generator.writeFieldName("defaultAlignment")
        this.defaultAlignment.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleTextAlignmentOptions {
            val preserved = node.get("preserved")
            if (preserved == null) {
                throw IOException("JsonParser: Property missing when parsing PublicationStyleTextAlignmentOptions: 'preserved'")
            }
            // Iterating a JsonNode yields an array's elements, an object's values and nothing for
            // a scalar, so "preserved": "left" becomes an empty list, not an error; this runs
            // before defaultAlignment is checked.
            val preservedList = preserved.map { TextAlignment.parse(it) }

            val defaultAlignment = node.get("defaultAlignment")
            if (defaultAlignment == null) {
                throw IOException("JsonParser: Property missing when parsing PublicationStyleTextAlignmentOptions: 'defaultAlignment'")
            }

            return PublicationStyleTextAlignmentOptions(
              preservedList,
              TextAlignment.parse(defaultAlignment)
            )
        }
    }
}
