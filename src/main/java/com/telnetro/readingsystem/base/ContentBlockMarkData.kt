/*
 * Converts one mark, made of start and end offsets, a type and a list of attributes, between a
 * Jackson ObjectNode and a JsonGenerator, following the same pattern as ContentBlockData. parse
 * requires every key and throws IOException when one is missing. serialize writes fields into an
 * object that the caller opens and closes.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ContentBlockMarkData(
    val attributes: List<AttributeData>,
    val endOffset: Int,
    val startOffset: Int,
    val type: ContentBlockMarkType,
) {

    companion object {

        @Throws(IOException::class)
        fun parse(node: ObjectNode): ContentBlockMarkData {
            val src: JsonNode
            val dst: List<AttributeData>
            run {
                // Array elements that are not objects stop parsing with an IOException that names
                // AttributeData.
                src = node["attributes"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockMarkData: 'attributes'")
                dst = src.map { element ->
                    when (element) {
                        is ObjectNode -> AttributeData.parse(element)
                        else -> throw IOException("JsonParser: Expected an object when parsing AttributeData. Actual: $element")
                    }
                }
            }
            val endOffset: Int = run {
                val src = node["endOffset"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockMarkData: 'endOffset'")
                // Offsets are stored as asInt returns them, so 4.9 becomes 4 and "3" becomes 3.
                src.asInt()
            }
            val startOffset: Int = run {
                val src = node["startOffset"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockMarkData: 'startOffset'")
                src.asInt()
            }
            // The node is passed on even when it holds JSON null; whether that is accepted is up
            // to ContentBlockMarkType.parse.
            val type: ContentBlockMarkType = ContentBlockMarkType.parse(node["type"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockMarkData: 'type'"))
            return ContentBlockMarkData(
                attributes = dst,
                endOffset = endOffset,
                startOffset = startOffset,
                type = type,
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("attributes")
        run {
            generator.writeStartArray()
            for (element in this.attributes) {
                // Each attribute is wrapped in its own braces here, around
                // AttributeData.serialize, in the same way as in ContentBlockData.
                generator.writeStartObject()
                element.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
        generator.writeFieldName("endOffset")
        generator.writeNumber(this.endOffset)
        generator.writeFieldName("startOffset")
        generator.writeNumber(this.startOffset)
        generator.writeFieldName("type")
        this.type.serialize(generator)
    }

}
