/*
 * Holds a playback range's id, options and timeline range, and converts them to and from JSON.
 * serialize writes only field names and values, so the caller must already have opened the
 * enclosing object. It wraps options and range in objects of their own because their serialize
 * methods also write bare fields. parse requires all three properties and throws IOException if
 * any is missing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class SyncMediaPlaybackRangeData(
  public val id: Int,
  public val options: SyncMediaPlaybackRangeOptions,
  public val range: SyncMediaTimelineRangeData,
) {
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("id")
    generator.writeNumber(this.id)
    generator.writeFieldName("options")
    generator.writeStartObject()
    this.options.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("range")
    generator.writeStartObject()
    this.range.serialize(generator)
    generator.writeEndObject()
  }

  public companion object {
    public fun parse(node: ObjectNode): SyncMediaPlaybackRangeData {
      val idNode = node.get("id")
      if (idNode == null) {
        throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'id'")
      }
      // asInt coerces rather than rejects, so a text id of "7" gives 7 and a non-numeric string
      // gives 0.
      val idValue = idNode.asInt()
      val optionsNode = node.get("options")
      if (optionsNode == null) {
        throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'options'")
      }
      // The first branch always throws, so optionsValue can only be a parsed options object.
      val optionsValue = if (optionsNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeOptions. Actual: $optionsNode")
      } else SyncMediaPlaybackRangeOptions.parse(optionsNode)
      val rangeNode = node.get("range")
      if (rangeNode == null) {
        throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'range'")
      }
      val rangeValue = if (rangeNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $rangeNode")
      } else SyncMediaTimelineRangeData.parse(rangeNode)
      return SyncMediaPlaybackRangeData(
        id = idValue,
        options = optionsValue,
        range = rangeValue,
      )
    }
  }
}
