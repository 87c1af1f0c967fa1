/*
 * Describes one media object of a timeline as resource metadata plus an optional duration in
 * milliseconds, and converts it to and from JSON fields.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.ResourceMetadata
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A media object (an audio file) played by a sync media timeline.
 */
data class SyncMediaObjectData(
    val resourceMetadata: ResourceMetadata,
    val durationMs: Int?
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("resourceMetadata")
        // The metadata's serializer is wrapped in start and end calls so that its fields form a
        // nested object.
        generator.writeStartObject()
        resourceMetadata.serialize(generator)
        generator.writeEndObject()
        if (durationMs != null) {
            generator.writeFieldName("durationMs")
            generator.writeNumber(durationMs)
        } else {
            // An unknown duration is written as an explicit null. Parse maps both null and an
            // absent key back to null.
            generator.writeNullField("durationMs")
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaObjectData {
            // The metadata is required and must be an object.
            val resourceMetadata = (node.get("resourceMetadata") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaObjectData: 'resourceMetadata'")).let { ResourceMetadata.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: $it")) }
            val durationMs = node.get("durationMs")?.takeUnless { it.isNull }?.asInt()
            return SyncMediaObjectData(
                resourceMetadata = resourceMetadata,
                durationMs = durationMs
            )
        }
    }
}
