/*
 * Describes one timeline segment by its approximate duration, its duration type, the spine index
 * of its reader document and the refs it plays. Serialization writes the scalar fields, then the
 * refs as an array of objects. Parsing reads all four keys back and fails with IOException if any
 * of them is missing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A segment of a sync media timeline: what plays (refs) and for how long.
 */
data class SyncMediaSegmentData(
    val approximateDurationMs: Int,
    val durationType: SyncMediaSegmentDurationType,
    val readerDocumentIndexInSpine: Int,
    val refs: List<SyncMediaObjectRef>
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("approximateDurationMs")
        generator.writeNumber(approximateDurationMs)
        generator.writeFieldName("durationType")
        durationType.serialize(generator)
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(readerDocumentIndexInSpine)
        generator.writeFieldName("refs")
        generator.writeStartArray()
        for (item in refs) {
            // Each ref writes only its fields, so each one is wrapped in its own object. An audio
            // ref's override adds its clip fields inside that object.
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        // An empty list still writes an empty array, so the key is always present.
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaSegmentData {
            val approximateDurationMs = (node.get("approximateDurationMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'approximateDurationMs'")).asInt()
            val durationType = (node.get("durationType") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'durationType'")).let { SyncMediaSegmentDurationType.parse(it) }
            val readerDocumentIndexInSpine = (node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'readerDocumentIndexInSpine'")).asInt()
            // Each element goes through SyncMediaObjectRef.parse, which picks SyncMediaAudioRef
            // for the audio type. An empty array gives an empty list, and an element that is not
            // an object raises IOException.
            val refs = (node.get("refs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'refs'")).let { it.map { item -> SyncMediaObjectRef.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectRef. Actual: $item")) } }
            return SyncMediaSegmentData(
                approximateDurationMs = approximateDurationMs,
                durationType = durationType,
                readerDocumentIndexInSpine = readerDocumentIndexInSpine,
                refs = refs
            )
        }
    }
}
