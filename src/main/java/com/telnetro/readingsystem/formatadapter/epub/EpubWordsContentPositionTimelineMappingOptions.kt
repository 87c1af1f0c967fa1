/*
 * Holds the whitespace behavior used when mapping words to timeline positions and round-trips it
 * through one JSON field.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for mapping words onto the content position timeline.
 */
data class EpubWordsContentPositionTimelineMappingOptions(
    val whitespaceBehavior: EpubContentPositionTimelineWhitespaceBehavior = EpubContentPositionTimelineWhitespaceBehavior.COLLAPSE
) {
    fun serialize(generator: JsonGenerator) {
        // Unlike the nullable options, this field is always written because it has a non-null
        // default.
        generator.writeFieldName("whitespaceBehavior")
        whitespaceBehavior.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubWordsContentPositionTimelineMappingOptions {
            // A missing or JSON null whitespaceBehavior resolves to COLLAPSE, the constructor
            // default.
            val whitespaceBehavior = node.get("whitespaceBehavior")?.takeUnless { it.isNull }?.let { EpubContentPositionTimelineWhitespaceBehavior.parse(it) } ?: EpubContentPositionTimelineWhitespaceBehavior.COLLAPSE
            return EpubWordsContentPositionTimelineMappingOptions(
                whitespaceBehavior = whitespaceBehavior
            )
        }
    }
}
