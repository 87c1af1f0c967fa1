/*
 * Maps each sync media object reference kind to a fixed JSON string. It writes the kind as a plain
 * string value and reads it back by exact text match, using a lookup table built on first parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class SyncMediaObjectRefType(public val `value`: String) {
  AUDIO("AUDIO"),
  EPUB_MEDIA_OVERLAY_TEXT("MO_TEXT"),
  TTS_CONTENT_BLOCK("TTS_CONTENT_BLOCK"),
  ;

  public fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  public companion object {
    private val valueMapper: HashMap<String, SyncMediaObjectRefType> by lazy {
      val mapper = HashMap<String, SyncMediaObjectRefType>()
      // Keys are the wire strings, so EPUB_MEDIA_OVERLAY_TEXT is found under "MO_TEXT" and not
      // under its constant name.
      SyncMediaObjectRefType.values().forEach { mapper[it.value] = it }
      mapper
    }

    public fun parse(node: JsonNode): SyncMediaObjectRefType {
      return valueMapper[node.asText()] ?: throw IOException(
        "JsonParser: Unexpected enum value for SyncMediaObjectRefType: '$node'")
    }
  }
}
