/*
 * Lists the error kinds a sync media player can report, each written to JSON as a string equal to
 * its constant name. parse reads a kind back by exact text match through a lazily built lookup and
 * throws IOException for unknown text.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class SyncMediaPlayerErrorType(
  public val `value`: String,
) {
  AUDIO_PLAYER_DESTROYED("AUDIO_PLAYER_DESTROYED"),
  MEDIA_NOT_SUPPORTED("MEDIA_NOT_SUPPORTED"),
  PLAYBACK_NOT_ALLOWED("PLAYBACK_NOT_ALLOWED"),
  /**
   * Indicates that an error occured while loading the associated media resource.
   */
  MEDIA_LOAD_ERROR("MEDIA_LOAD_ERROR"),
  /**
   * Indicates that an unknown error occured.
   */
  UNKNOWN_ERROR("UNKNOWN_ERROR"),
  ;

  public fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  public companion object {
    private val valueMapper: HashMap<String, SyncMediaPlayerErrorType> by lazy {
      val mapper = HashMap<String, SyncMediaPlayerErrorType>()
      SyncMediaPlayerErrorType.values().forEach { mapper[it.value] = it }
      mapper
    }

    public fun parse(node: JsonNode): SyncMediaPlayerErrorType {
      // Matching is case-sensitive, so "media_load_error" is rejected rather than mapped to
      // MEDIA_LOAD_ERROR.
      return valueMapper[node.asText()] ?: throw IOException(
        "JsonParser: Unexpected enum value for SyncMediaPlayerErrorType: '$node'")
    }
  }
}
