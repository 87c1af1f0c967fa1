/*
 * Converts one JSON object to a ContentBlockData tree with Jackson, and back again. parse reads
 * each property by key from an ObjectNode and calls itself for each child. It hands attributes,
 * marks, blockClass and blockType to their own parse methods. serialize writes the same properties
 * as fields into an object that the caller has already opened. Every key must be present, and
 * parse throws IOException for the first one that is missing. Only parentId and resourceHrefs may
 * hold JSON null, and serialize writes them as null fields, so its output keeps every key that
 * parse needs.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * As a data class it gets equals and copy from its properties, so two trees are equal only when
 * every property matches, nested children and marks included.
 */
data class ContentBlockData(
    val attributes: List<AttributeData>,
    val blockClass: ContentBlockClass,
    val blockType: ContentBlockDataBlockType,
    val children: List<ContentBlockData>,
    val id: Int,
    val marks: List<ContentBlockMarkData>,
    val parentId: Int?,
    val resourceHrefs: List<String>?,
    val textContent: String,
) {

    companion object {

        @Throws(IOException::class)
        fun parse(node: ObjectNode): ContentBlockData {
            val src: JsonNode
            val dst: List<AttributeData>
            run {
                // A present value that is not an array is still iterated as Jackson sees it: an
                // object yields its field values and a scalar yields nothing. So only array
                // elements that are not objects fail here.
                src = node["attributes"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'attributes'")
                dst = src.map { element ->
                    when (element) {
                        is ObjectNode -> AttributeData.parse(element)
                        else -> throw IOException("JsonParser: Expected an object when parsing AttributeData. Actual: $element")
                    }
                }
            }
            val blockClass: ContentBlockClass = ContentBlockClass.parse(node["blockClass"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'blockClass'"))
            val blockType: ContentBlockDataBlockType = ContentBlockDataBlockType.parse(node["blockType"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'blockType'"))
            val children: List<ContentBlockData>
            run {
                val src = node["children"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'children'")
                // Each child object is parsed by this same method, so nesting depth sets
                // call-stack depth. A child whose children array is empty ends that branch.
                children = src.map { element ->
                    when (element) {
                        is ObjectNode -> ContentBlockData.parse(element)
                        else -> throw IOException("JsonParser: Expected an object when parsing ContentBlockData. Actual: $element")
                    }
                }
            }
            val id: Int = run {
                val src = node["id"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'id'")
                // asInt does not reject non-numbers. For example, the string "12" becomes 12, 3.7
                // becomes 3, and values Jackson cannot convert become 0.
                src.asInt()
            }
            val marks: List<ContentBlockMarkData>
            run {
                val src = node["marks"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'marks'")
                marks = src.map { element ->
                    when (element) {
                        is ObjectNode -> ContentBlockMarkData.parse(element)
                        else -> throw IOException("JsonParser: Expected an object when parsing ContentBlockMarkData. Actual: $element")
                    }
                }
            }
            val parentId: Int? = run {
                val src = node["parentId"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'parentId'")
                // The key must exist even when there is no value. An explicit JSON null gives
                // null, and anything else goes through asInt, so 7 gives 7.
                when (src.isNull) {
                    true -> null
                    false -> src.asInt()
                }
            }
            val resourceHrefs: List<String>?
            run {
                val src = node["resourceHrefs"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'resourceHrefs'")
                // Null here is kept apart from an empty array: [] gives an empty list and
                // ["a.png"] gives one href. Elements that are not strings are turned to text by
                // asText, so 5 becomes "5".
                resourceHrefs = when (src.isNull) {
                    true -> null
                    false -> src.map { element ->
                        element.asText()
                    }
                }
            }
            val textContent: String = run {
                val src = node["textContent"] ?: throw IOException("JsonParser: Property missing when parsing ContentBlockData: 'textContent'")
                src.asText()
            }
            return ContentBlockData(
                attributes = dst,
                blockClass = blockClass,
                blockType = blockType,
                children = children,
                id = id,
                marks = marks,
                parentId = parentId,
                resourceHrefs = resourceHrefs,
                textContent = textContent,
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("attributes")
        run {
            generator.writeStartArray()
            for (element in this.attributes) {
                generator.writeStartObject()
                element.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
        generator.writeFieldName("blockClass")
        // Only the value is written after the field name; its JSON form is decided by
        // ContentBlockClass.serialize.
        this.blockClass.serialize(generator)
        generator.writeFieldName("blockType")
        this.blockType.serialize(generator)
        generator.writeFieldName("children")
        run {
            generator.writeStartArray()
            // Recursion mirrors parse: each child gets its own braces, and its fields come from
            // this same method.
            for (element in this.children) {
                generator.writeStartObject()
                element.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
        generator.writeFieldName("id")
        generator.writeNumber(this.id)
        generator.writeFieldName("marks")
        run {
            generator.writeStartArray()
            for (element in this.marks) {
                generator.writeStartObject()
                element.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
        // A null parentId is written as an explicit null field rather than left out, because parse
        // throws when the key is absent.
        when (val value = this.parentId) {
            null -> generator.writeNullField("parentId")
            else -> {
                generator.writeFieldName("parentId")
                generator.writeNumber(value)
            }
        }
        // null becomes "resourceHrefs": null while an empty list becomes [], so the two cases stay
        // distinct after a round trip.
        when (val values = this.resourceHrefs) {
            null -> generator.writeNullField("resourceHrefs")
            else -> {
                generator.writeFieldName("resourceHrefs")
                run {
                    generator.writeStartArray()
                    for (element in values) {
                        generator.writeString(element)
                    }
                    generator.writeEndArray()
                }
            }
        }
        generator.writeFieldName("textContent")
        generator.writeString(this.textContent)
    }

}
