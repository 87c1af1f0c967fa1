package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Represents basic data for a target content block, including information about anchoring
 * to a content location within that block.
 */
data class ContentBlockTargetData(
  /**
   * The anchoring point of the associated content location, relative to the target content block.
   */
  val anchorPoint: ContentBlockTargetAnchorPoint,

  /**
   * The length of the text in the content block that intersects the associated content location.
   */
  val charLength: Int,

  /**
   * The offset of the character in the content block relative to the provided content location.
   */
  val charOffset: Int,

  /**
   * The ID of the target content block.
   */
  val contentBlockId: Int,

  /**
   * The index of the target content block's reader document inside the spine.
   */
  val readerDocumentIndexInSpine: Int
) {
  /**
   * Writes only field names and values. The caller must open and close the enclosing JSON object
   * around this call.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("anchorPoint")
    anchorPoint.serialize(generator)
    generator.writeFieldName("charLength")
    generator.writeNumber(charLength)
    generator.writeFieldName("charOffset")
    generator.writeNumber(charOffset)
    generator.writeFieldName("contentBlockId")
    generator.writeNumber(contentBlockId)
    generator.writeFieldName("readerDocumentIndexInSpine")
    generator.writeNumber(readerDocumentIndexInSpine)
  }

  companion object {
    fun parse(node: ObjectNode): ContentBlockTargetData {
      // A missing anchorPoint and an unknown anchorPoint value both throw IOException, from here
      // or from the enum parser.
      val anchorPoint = ContentBlockTargetAnchorPoint.parse(node.get("anchorPoint") ?: throw IOException("JsonParser: Property missing when parsing ContentBlockTargetData: 'anchorPoint'"))
      // Only an absent key throws. An explicit JSON null or a non-numeric value reads through
      // asInt() as 0. The same applies to the three fields below.
      val charLength = node.get("charLength")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ContentBlockTargetData: 'charLength'")
      val charOffset = node.get("charOffset")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ContentBlockTargetData: 'charOffset'")
      val contentBlockId = node.get("contentBlockId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ContentBlockTargetData: 'contentBlockId'")
      val readerDocumentIndexInSpine = node.get("readerDocumentIndexInSpine")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ContentBlockTargetData: 'readerDocumentIndexInSpine'")

      return ContentBlockTargetData(
        anchorPoint = anchorPoint,
        charLength = charLength,
        charOffset = charOffset,
        contentBlockId = contentBlockId,
        readerDocumentIndexInSpine = readerDocumentIndexInSpine
      )
    }
  }
}
