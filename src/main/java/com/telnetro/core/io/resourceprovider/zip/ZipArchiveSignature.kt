/*
 * Records a SHA-1 hash string together with a data chunk index and a byte range inside that chunk,
 * and converts them to and from JSON. serialize writes the fields into an object the caller has
 * opened and nests the range in its own object. parse requires all three properties and throws an
 * IOException at the first one that is missing.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.telnetro.core.io.base.ByteRange
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ZipArchiveSignature(
  val dataChunkIndex: Int,
  val rangeWithinDataChunk: ByteRange,
  val sha1Hash: String,
) {
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("dataChunkIndex")

    generator.writeNumber(dataChunkIndex)

    generator.writeFieldName("rangeWithinDataChunk")

    generator.writeStartObject()

    rangeWithinDataChunk.serialize(generator)

    generator.writeEndObject()

    generator.writeFieldName("sha1Hash")

    generator.writeString(sha1Hash)
  }

  companion object {
    fun parse(node: ObjectNode): ZipArchiveSignature {
      val dataChunkIndex: Int
      val rangeWithinDataChunk: ByteRange
      val sha1Hash: String

      run {
        val dataChunkIndexProperty =
          node.get("dataChunkIndex")
            ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveSignature: 'dataChunkIndex'")

        // asInt converts rather than checks: text "3" gives 3, and non-numeric text or an object
        // gives 0.
        dataChunkIndex = dataChunkIndexProperty.asInt()
      }

      run {
        val rangeWithinDataChunkProperty =
          node.get("rangeWithinDataChunk")
            ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveSignature: 'rangeWithinDataChunk'")

        if (rangeWithinDataChunkProperty is ObjectNode) {
          rangeWithinDataChunk = ByteRange.parse(rangeWithinDataChunkProperty)
        } else {
          throw IOException("JsonParser: Expected an object when parsing ByteRange. Actual: $rangeWithinDataChunkProperty")
        }
      }

      run {
        val sha1HashProperty =
          node.get("sha1Hash")
            ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveSignature: 'sha1Hash'")

        // asText accepts any node, so a number here becomes its digits as the hash string; the
        // hash format is not checked.
        sha1Hash = sha1HashProperty.asText()
      }

      return ZipArchiveSignature(
        dataChunkIndex = dataChunkIndex,
        rangeWithinDataChunk = rangeWithinDataChunk,
        sha1Hash = sha1Hash,
      )
    }
  }
}
