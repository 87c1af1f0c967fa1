/*
 * Pairs a numeric length with its unit and writes it to JSON as the fields "value" and "unit". The
 * unit's string form comes from LengthUnit's own serialize and parse.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class Length(
    val value: Double,
    val unit: LengthUnit,
) {

    fun serialize(generator: JsonGenerator){
        // Like AttributeData, only fields are emitted, so the caller wraps them in an object.
        generator.writeFieldName("value")
        generator.writeNumber(this.value)
        generator.writeFieldName("unit")
        
        this.unit.serialize(generator)
    }

    companion object {
        fun parse(node: ObjectNode): Length {
            val valueNode = node["value"]
                ?: throw IOException("JsonParser: Property missing when parsing Length: 'value'")
            // A value Jackson cannot read as a number becomes 0.0 rather than an error.
            val value = valueNode.asDouble()

            val unitNode = node["unit"]
                ?: throw IOException("JsonParser: Property missing when parsing Length: 'unit'")
            val unit = LengthUnit.parse(unitNode)

            return Length(
                value,
                unit
            )
        }
    }
}
