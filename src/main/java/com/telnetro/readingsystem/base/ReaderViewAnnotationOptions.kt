/*
 * Holds the class names and inline styles for the container, range border and range elements that
 * draw an annotation, and writes them to JSON. Every property defaults to null. serialize writes
 * all six keys and turns a null value into an explicit JSON null. Each style map becomes a nested
 * object of string values.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Class names and inline styles for the elements that draw an annotation.
 */
data class ReaderViewAnnotationOptions(
    val containerClassName: String? = null,
    val containerStyle: Map<String, String>? = null,
    val rangeBorderClassName: String? = null,
    val rangeBorderStyle: Map<String, String>? = null,
    val rangeClassName: String? = null,
    val rangeStyle: Map<String, String>? = null
) {
    fun serialize(generator: JsonGenerator) {
        // Bare fields only. The caller must have opened the object these six keys go into.
        if (containerClassName != null) {
            generator.writeFieldName("containerClassName")
            generator.writeString(containerClassName)
        } else {
            generator.writeNullField("containerClassName")
        }
        if (containerStyle != null) {
            generator.writeFieldName("containerStyle")
            generator.writeStartObject()
            // Each map entry becomes one string property in map iteration order. For example,
            // {"color":"red"} is written as {"color":"red"}, and an empty map gives {}.
            for ((key, item) in containerStyle) {
                generator.writeFieldName(key)
                generator.writeString(item)
            }
            generator.writeEndObject()
        } else {
            // A null map gives "containerStyle": null, which is not the same as the empty object
            // an empty map gives.
            generator.writeNullField("containerStyle")
        }
        if (rangeBorderClassName != null) {
            generator.writeFieldName("rangeBorderClassName")
            generator.writeString(rangeBorderClassName)
        } else {
            generator.writeNullField("rangeBorderClassName")
        }
        if (rangeBorderStyle != null) {
            generator.writeFieldName("rangeBorderStyle")
            generator.writeStartObject()
            // Written exactly like containerStyle: a nested object of string fields.
            for ((key, item) in rangeBorderStyle) {
                generator.writeFieldName(key)
                generator.writeString(item)
            }
            generator.writeEndObject()
        } else {
            generator.writeNullField("rangeBorderStyle")
        }
        if (rangeClassName != null) {
            generator.writeFieldName("rangeClassName")
            generator.writeString(rangeClassName)
        } else {
            generator.writeNullField("rangeClassName")
        }
        if (rangeStyle != null) {
            generator.writeFieldName("rangeStyle")
            generator.writeStartObject()
            for ((key, item) in rangeStyle) {
                generator.writeFieldName(key)
                generator.writeString(item)
            }
            generator.writeEndObject()
        } else {
            generator.writeNullField("rangeStyle")
        }
    }
}
