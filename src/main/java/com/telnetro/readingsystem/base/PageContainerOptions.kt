/*
 * Holds the page container's title options and converts them to and from Jackson JSON. serialize
 * writes a titleOptions field with a nested object, and parse reads that same shape back, so the
 * two must stay in step.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for a page container.
 *
 * @property titleOptions Options for the title shown in the page container
 */
public data class PageContainerOptions @JvmOverloads constructor(
    val titleOptions: TitlePageContainerOptions = TitlePageContainerOptions()
) {
    /**
     * Writes only a field name and the object's contents, so the caller must already have opened
     * the enclosing JSON object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("titleOptions")
        generator.writeStartObject()
        titleOptions.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        public fun parse(node: ObjectNode): PageContainerOptions {
            val titleOptionsNode = node.get("titleOptions")
            // A missing titleOptions falls back to the defaults, but a present value that is not
            // an object, including a JSON null, is rejected with an IOException.
            val titleOptions = when (titleOptionsNode) {
                null -> TitlePageContainerOptions()
                !is ObjectNode -> throw IOException(
                    "JsonParser: Expected an object when parsing " +
                        "TitlePageContainerOptions. Actual: $titleOptionsNode"
                )
                else -> TitlePageContainerOptions.parse(titleOptionsNode)
            }
            return PageContainerOptions(
                titleOptions = titleOptions
            )
        }
    }
}
