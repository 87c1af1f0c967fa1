package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaTypeCategory(
  val value: String,
) {
  FONT(value = "font/*"),
  IMAGE(value = "image/*"),
  VIDEO(value = "video/*"),
  AUDIO(value = "audio/*"),
  ;

  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    private val valueMapper: HashMap<String, MediaTypeCategory> by lazy {
      hashMapOf(
        FONT.value to FONT,
        IMAGE.value to IMAGE,
        VIDEO.value to VIDEO,
        AUDIO.value to AUDIO,
      )
    }

    /**
     * Only those four exact strings parse; a concrete type such as "image/png" throws an
     * IOException.
     */
    fun parse(node: JsonNode): MediaTypeCategory =
      valueMapper[node.asText()]
        ?: throw IOException("JsonParser: Unexpected enum value for MediaTypeCategory: '$node'")
  }
}
