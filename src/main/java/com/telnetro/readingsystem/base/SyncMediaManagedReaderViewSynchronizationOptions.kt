/*
 * Holds the options for how the player keeps the reader view on the playing segment, with a
 * default for each field. Serialization always writes all six keys. Parsing treats each key as
 * optional. A round trip therefore keeps every value, and partial input is filled from the same
 * defaults the constructor uses.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How the player keeps the reader view at the playing segment.
 */
data class SyncMediaManagedReaderViewSynchronizationOptions(
    val enabled: Boolean = true,
    val synchronizeOnPlay: Boolean = true,
    val synchronizationDelayMs: Int = 0,
    val followActiveSegment: Boolean = true,
    val focusActiveSegment: Boolean = false,
    val userNavigationTimeoutMs: Int = 2000
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("enabled")
        generator.writeBoolean(enabled)
        generator.writeFieldName("synchronizeOnPlay")
        generator.writeBoolean(synchronizeOnPlay)
        generator.writeFieldName("synchronizationDelayMs")
        generator.writeNumber(synchronizationDelayMs)
        generator.writeFieldName("followActiveSegment")
        generator.writeBoolean(followActiveSegment)
        generator.writeFieldName("focusActiveSegment")
        generator.writeBoolean(focusActiveSegment)
        generator.writeFieldName("userNavigationTimeoutMs")
        generator.writeNumber(userNavigationTimeoutMs)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaManagedReaderViewSynchronizationOptions {
            // Each field below falls back to its constructor default when the key is absent or
            // JSON null. For example, {"enabled": false} parses to enabled false with everything
            // else at its default, including a 2000 ms user navigation timeout.
            val enabled = node.get("enabled")?.takeUnless { it.isNull }?.asBoolean() ?: true
            val synchronizeOnPlay = node.get("synchronizeOnPlay")?.takeUnless { it.isNull }?.asBoolean() ?: true
            // A non-numeric value such as "abc" is not null, so it skips the default and asInt
            // turns it into 0.
            val synchronizationDelayMs = node.get("synchronizationDelayMs")?.takeUnless { it.isNull }?.asInt() ?: 0
            val followActiveSegment = node.get("followActiveSegment")?.takeUnless { it.isNull }?.asBoolean() ?: true
            val focusActiveSegment = node.get("focusActiveSegment")?.takeUnless { it.isNull }?.asBoolean() ?: false
            val userNavigationTimeoutMs = node.get("userNavigationTimeoutMs")?.takeUnless { it.isNull }?.asInt() ?: 2000
            return SyncMediaManagedReaderViewSynchronizationOptions(
                enabled = enabled,
                synchronizeOnPlay = synchronizeOnPlay,
                synchronizationDelayMs = synchronizationDelayMs,
                followActiveSegment = followActiveSegment,
                focusActiveSegment = focusActiveSegment,
                userNavigationTimeoutMs = userNavigationTimeoutMs
            )
        }
    }
}
