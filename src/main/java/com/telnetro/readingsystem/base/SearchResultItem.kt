/*
 * Holds one search hit (matched text, surrounding context, a locator and a spine index) and
 * converts it to and from JSON with Jackson. serialize streams the five fields into an object the
 * caller has already opened. parse rebuilds an item from a tree node and fails with IOException
 * when a field is absent or the locator is not an object. Both sides use the same property names,
 * so parse accepts serialize's output in any field order.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class SearchResultItem(

  /**
   * A locator referring to the part of the publication where the search result was found.
   */
  public val locator: SimpleLocatorData,

  /**
   * The part of the matching text that should be highlighted.
   */
  public val matchingText: String,

  /**
   * Where in the spine the reader document the search result was found.
   */
  public val readerDocumentIndexInSpine: Int,

  /**
   * Text of the publication following the matched text.
   */
  public val textAfter: String,

  /**
   * Text of the publication preceding the matched text.
   */
  public val textBefore: String

) {
  /**
   * Writes fields only, with no start or end of the enclosing object, so the caller must wrap it
   * in writeStartObject and writeEndObject. The locator becomes a nested object whose contents
   * locator.serialize fills in.
   */
  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("locator")
    generator.writeStartObject()
    locator.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("matchingText")
    generator.writeString(matchingText)
    generator.writeFieldName("readerDocumentIndexInSpine")
    generator.writeNumber(readerDocumentIndexInSpine)
    generator.writeFieldName("textAfter")
    generator.writeString(textAfter)
    generator.writeFieldName("textBefore")
    generator.writeString(textBefore)
  }

  internal companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): SearchResultItem {
      // Indexing yields Kotlin null only for an absent key. An explicit JSON null is a NullNode
      // and passes the missing-property checks below.
      val locatorNode = node["locator"]
      val locator = when {
        locatorNode == null -> throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'locator'")
        locatorNode is ObjectNode -> SimpleLocatorData.parse(locatorNode)
        else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
      }
      // asText is lenient: a number such as 5 becomes "5" instead of an error, and a JSON null
      // becomes "null".
      val matchingTextNode = node["matchingText"]
      val matchingText = when {
        matchingTextNode == null -> throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'matchingText'")
        else -> matchingTextNode.asText()
      }
      val readerDocumentIndexInSpineNode = node["readerDocumentIndexInSpine"]
      // asInt converts instead of failing: the text "12" gives 12, and non-numeric text gives 0.
      val readerDocumentIndexInSpine = when {
        readerDocumentIndexInSpineNode == null -> throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'readerDocumentIndexInSpine'")
        else -> readerDocumentIndexInSpineNode.asInt()
      }
      val textAfterNode = node["textAfter"]
      val textAfter = when {
        textAfterNode == null -> throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'textAfter'")
        else -> textAfterNode.asText()
      }
      val textBeforeNode = node["textBefore"]
      val textBefore = when {
        textBeforeNode == null -> throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'textBefore'")
        else -> textBeforeNode.asText()
      }
      return SearchResultItem(
        locator = locator,
        matchingText = matchingText,
        readerDocumentIndexInSpine = readerDocumentIndexInSpine,
        textAfter = textAfter,
        textBefore = textBefore
      )
    }
  }
}
