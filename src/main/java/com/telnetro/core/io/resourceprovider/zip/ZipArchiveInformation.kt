/*
 * Holds a list of byte ranges called data chunk descriptors, a signature record and a list of ZIP
 * entries, and converts them to and from JSON. serialize writes the three fields into an object
 * the caller has already opened. parse rebuilds the instance from an ObjectNode and hands each
 * nested object to ByteRange, ZipArchiveSignature or ZipEntry. Those nested serialize calls write
 * only fields, so this class opens and closes the object around each of them.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.telnetro.core.io.base.ByteRange
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ZipArchiveInformation(
  val dataChunkDescriptors: List<ByteRange>,
  val signature: ZipArchiveSignature,
  val zipEntries: List<ZipEntry>,
) {
  /**
   * Field order is fixed as dataChunkDescriptors, signature, zipEntries; parse looks fields up by
   * name, so it does not depend on this order.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("dataChunkDescriptors")

    generator.writeStartArray()

    for (item0 in dataChunkDescriptors) {
      generator.writeStartObject()

      item0.serialize(generator)

      generator.writeEndObject()
    }

    generator.writeEndArray()

    generator.writeFieldName("signature")

    generator.writeStartObject()

    signature.serialize(generator)

    generator.writeEndObject()

    generator.writeFieldName("zipEntries")

    generator.writeStartArray()

    for (item0 in zipEntries) {
      generator.writeStartObject()

      item0.serialize(generator)

      generator.writeEndObject()
    }

    generator.writeEndArray()
  }

  companion object {
    fun parse(node: ObjectNode): ZipArchiveInformation {
      val dataChunkDescriptors: List<ByteRange>
      val signature: ZipArchiveSignature
      val zipEntries: List<ZipEntry>

      run {
        // Each property is required, and the first one that is missing or malformed throws an
        // IOException, so no partial instance is returned.
        val dataChunkDescriptorsProperty =
          node.get("dataChunkDescriptors")
            ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'dataChunkDescriptors'")

        val typedData = mutableListOf<ByteRange>()

        // Iterating a Jackson node walks an array's elements but also an object's field values,
        // and a scalar yields nothing, so a string here gives an empty list rather than an error.
        for (item0 in dataChunkDescriptorsProperty) {
          if (item0 is ObjectNode) {
            typedData.add(ByteRange.parse(item0))
          } else {
            throw IOException("JsonParser: Expected an object when parsing ByteRange. Actual: $item0")
          }
        }

        dataChunkDescriptors = typedData
      }

      run {
        val signatureProperty =
          node.get("signature")
            ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'signature'")

        if (signatureProperty is ObjectNode) {
          signature = ZipArchiveSignature.parse(signatureProperty)
        } else {
          throw IOException("JsonParser: Expected an object when parsing ZipArchiveSignature. Actual: $signatureProperty")
        }
      }

      run {
        val zipEntriesProperty =
          node.get("zipEntries")
            ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'zipEntries'")

        val typedData = mutableListOf<ZipEntry>()

        for (item0 in zipEntriesProperty) {
          if (item0 is ObjectNode) {
            typedData.add(ZipEntry.parse(item0))
          } else {
            throw IOException("JsonParser: Expected an object when parsing ZipEntry. Actual: $item0")
          }
        }

        zipEntries = typedData
      }

      return ZipArchiveInformation(
        dataChunkDescriptors = dataChunkDescriptors,
        signature = signature,
        zipEntries = zipEntries,
      )
    }
  }
}
