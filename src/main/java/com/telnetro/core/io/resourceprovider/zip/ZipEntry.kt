/*
 * Describes where one ZIP archive entry lives among the chunks of the archive and how it is
 * compressed, and copies these values to and from a JSON object with Jackson. serialize writes
 * every property in alphabetical key order. parse reads them back by name through the required
 * helper, so the input may list its keys in any order.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An entry of a ZIP archive and the data chunks that hold it.
 *
 * @property startOffsetInChunk Where the entry's local file header starts in its first chunk.
 */
data class ZipEntry(
  val compressedSize: Long,
  val compressionMethod: Int,
  val startOffsetInChunk: Int,
  val numChunks: Int,
  val path: String,
  val startChunkIndex: Int,
  val localHeaderOffset: Int,
  val uncompressedSize: Long,
) {
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("compressedSize")
    generator.writeNumber(compressedSize)
    generator.writeFieldName("compressionMethod")
    generator.writeNumber(compressionMethod)
    generator.writeFieldName("localHeaderOffset")
    generator.writeNumber(localHeaderOffset)
    generator.writeFieldName("numChunks")
    generator.writeNumber(numChunks)
    generator.writeFieldName("path")
    generator.writeString(path)
    generator.writeFieldName("startChunkIndex")
    generator.writeNumber(startChunkIndex)
    generator.writeFieldName("startOffsetInChunk")
    generator.writeNumber(startOffsetInChunk)
    generator.writeFieldName("uncompressedSize")
    generator.writeNumber(uncompressedSize)
  }

  companion object {
    /**
     * Shared lookup for parse: it returns the node for name or throws IOException naming the
     * missing key, which makes all eight properties mandatory.
     */
    private fun required(node: ObjectNode, name: String) =
      node.get(name) ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: '$name'")

    /**
     * The sizes are read as Long and the chunk indexes, counts and offsets as Int, matching the
     * constructor types.
     */
    fun parse(node: ObjectNode): ZipEntry {
      return ZipEntry(
        compressedSize = required(node, "compressedSize").asLong(),
        compressionMethod = required(node, "compressionMethod").asInt(),
        startOffsetInChunk = required(node, "startOffsetInChunk").asInt(),
        numChunks = required(node, "numChunks").asInt(),
        path = required(node, "path").asText(),
        startChunkIndex = required(node, "startChunkIndex").asInt(),
        localHeaderOffset = required(node, "localHeaderOffset").asInt(),
        uncompressedSize = required(node, "uncompressedSize").asLong(),
      )
    }
  }
}
