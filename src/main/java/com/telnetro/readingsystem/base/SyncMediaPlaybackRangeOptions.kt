/*
 * Holds the options that govern a playback range and converts them to and from flat JSON fields.
 * Every property is optional on input: parse substitutes the same defaults the constructor
 * declares, so an empty object yields the same value as SyncMediaPlaybackRangeOptions(). serialize
 * always writes all four fields and, like the range data that wraps it, leaves opening and closing
 * the object to the caller.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class SyncMediaPlaybackRangeOptions(
  public val alwaysInitiallySeekToRangeStart: Boolean = true,
  public val pauseOnRangeRemoved: Boolean = false,
  public val removeRangeOnEndReached: Boolean = true,
  public val seekBehaviour: SyncMediaRangeSeekBehavior =
      SyncMediaRangeSeekBehavior.ALWAYS_REMOVE_RANGE,
) {
  /**
   * Defaults are written out explicitly, so the output never depends on the reader's own defaults.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("alwaysInitiallySeekToRangeStart")
    generator.writeBoolean(this.alwaysInitiallySeekToRangeStart)
    generator.writeFieldName("pauseOnRangeRemoved")
    generator.writeBoolean(this.pauseOnRangeRemoved)
    generator.writeFieldName("removeRangeOnEndReached")
    generator.writeBoolean(this.removeRangeOnEndReached)
    generator.writeFieldName("seekBehaviour")
    this.seekBehaviour.serialize(generator)
  }

  public companion object {
    public fun parse(node: ObjectNode): SyncMediaPlaybackRangeOptions {
      val alwaysInitiallySeekToRangeStartNode = node.get("alwaysInitiallySeekToRangeStart")
      // The default applies only when the field is absent. A present but unrecognised value gives
      // false through asBoolean, not this field's true default; a nonzero number or the text
      // "true" gives true.
      val alwaysInitiallySeekToRangeStartValue = if (alwaysInitiallySeekToRangeStartNode == null) {
        true
      } else alwaysInitiallySeekToRangeStartNode.asBoolean()
      val pauseOnRangeRemovedNode = node.get("pauseOnRangeRemoved")
      val pauseOnRangeRemovedValue = if (pauseOnRangeRemovedNode == null) {
        false
      } else pauseOnRangeRemovedNode.asBoolean()
      val removeRangeOnEndReachedNode = node.get("removeRangeOnEndReached")
      val removeRangeOnEndReachedValue = if (removeRangeOnEndReachedNode == null) {
        true
      } else removeRangeOnEndReachedNode.asBoolean()
      val seekBehaviourNode = node.get("seekBehaviour")
      // Only absence falls back to ALWAYS_REMOVE_RANGE; a present node is always handed to the
      // enum's own parse.
      val seekBehaviourValue = if (seekBehaviourNode == null) {
        SyncMediaRangeSeekBehavior.ALWAYS_REMOVE_RANGE
      } else SyncMediaRangeSeekBehavior.parse(seekBehaviourNode)
      return SyncMediaPlaybackRangeOptions(
        alwaysInitiallySeekToRangeStart = alwaysInitiallySeekToRangeStartValue,
        pauseOnRangeRemoved = pauseOnRangeRemovedValue,
        removeRangeOnEndReached = removeRangeOnEndReachedValue,
        seekBehaviour = seekBehaviourValue,
      )
    }
  }
}
