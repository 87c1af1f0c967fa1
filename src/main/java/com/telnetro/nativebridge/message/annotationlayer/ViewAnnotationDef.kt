/*
 * Holds one annotation to create, with its id and its location. It writes both as fields into an
 * object the caller has already opened, and nests the location as an object of its own.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.nativebridge.message.common.WebClientLocation
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An annotation to create: its id and where it goes.
 */
data class ViewAnnotationDef(
    val annotationId: Int,
    val location: WebClientLocation
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("annotationId")
        generator.writeNumber(annotationId)
        generator.writeFieldName("location")
        generator.writeStartObject()
        location.serialize(generator)
        generator.writeEndObject()
    }
}
