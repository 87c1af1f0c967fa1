package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for reading a ZIP archive in chunks.
 *
 * @property chunkCacheSize The number of bytes of fetched chunks kept in memory.
 * @property preferredChunkSize Entries are grouped into chunks of about this many bytes.
 * @property maxChunkSize No chunk is larger than this, except when a single entry is.
 */
data class ZipResourceProviderOptions(
  val chunkCacheSize: Int = 16_000_000,
  val preferredChunkSize: Long = 100_000,
  val maxChunkSize: Long = 1_000_000,
) {
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("chunkCacheSize")
    generator.writeNumber(chunkCacheSize)
    generator.writeFieldName("maxChunkSize")
    generator.writeNumber(maxChunkSize)
    generator.writeFieldName("preferredChunkSize")
    generator.writeNumber(preferredChunkSize)
  }

  companion object {
    /**
     * Missing properties take their defaults.
     */
    fun parse(node: ObjectNode): ZipResourceProviderOptions {
      val defaults = ZipResourceProviderOptions()
      return ZipResourceProviderOptions(
        chunkCacheSize = node.get("chunkCacheSize")?.asInt() ?: defaults.chunkCacheSize,
        preferredChunkSize = node.get("preferredChunkSize")?.asLong() ?: defaults.preferredChunkSize,
        maxChunkSize = node.get("maxChunkSize")?.asLong() ?: defaults.maxChunkSize,
      )
    }
  }
}
