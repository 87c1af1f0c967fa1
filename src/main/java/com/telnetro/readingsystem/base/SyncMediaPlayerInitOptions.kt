/*
 * Holds the player's start options, which say whether to play at once and from which segment and
 * offset. It converts them to and from JSON, and every key is optional on input.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How a sync media player starts.
 */
data class SyncMediaPlayerInitOptions(
    val autoPlay: Boolean = false,
    val initialSegmentIndex: Int = 0,
    val initialOffsetWithinSegmentMs: Int = 0
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("autoPlay")
        generator.writeBoolean(autoPlay)
        generator.writeFieldName("initialSegmentIndex")
        generator.writeNumber(initialSegmentIndex)
        generator.writeFieldName("initialOffsetWithinSegmentMs")
        generator.writeNumber(initialOffsetWithinSegmentMs)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaPlayerInitOptions {
            // Absent or null keys take the constructor defaults, so {} parses to no autoplay from
            // segment 0 at offset 0. Serialize writes all three keys.
            val autoPlay = node.get("autoPlay")?.takeUnless { it.isNull }?.asBoolean() ?: false
            val initialSegmentIndex = node.get("initialSegmentIndex")?.takeUnless { it.isNull }?.asInt() ?: 0
            // The offset is read without checks, so a negative number passes through unchanged.
            val initialOffsetWithinSegmentMs = node.get("initialOffsetWithinSegmentMs")?.takeUnless { it.isNull }?.asInt() ?: 0
            return SyncMediaPlayerInitOptions(
                autoPlay = autoPlay,
                initialSegmentIndex = initialSegmentIndex,
                initialOffsetWithinSegmentMs = initialOffsetWithinSegmentMs
            )
        }
    }
}
