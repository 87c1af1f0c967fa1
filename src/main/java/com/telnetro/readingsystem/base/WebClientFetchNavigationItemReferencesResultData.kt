/*
 * Converts WebClientFetchNavigationItemReferencesResultData, which holds three lists of navigation
 * item references (after, before and in range), to and from Jackson JSON. serialize writes three
 * array fields into an object the caller has opened, and parse reads them back by key. Each
 * element is delegated to WebClientReaderPublicationNavigationItemReferenceData's own serialize or
 * parse. Because parse looks fields up by name, the order in which serialize writes them does not
 * affect round-tripping.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * All three lists are non-null but may be empty. Their elements keep the order in which they
 * appear in the JSON arrays.
 */
public data class WebClientFetchNavigationItemReferencesResultData(
  public val itemsAfter: List<WebClientReaderPublicationNavigationItemReferenceData>,
  public val itemsBefore: List<WebClientReaderPublicationNavigationItemReferenceData>,
  public val itemsInRange: List<WebClientReaderPublicationNavigationItemReferenceData>,
) {
  /**
   * Writes only field pairs, so the caller must call writeStartObject before and writeEndObject
   * after. The order is always itemsAfter, itemsBefore, itemsInRange.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("itemsAfter")
    // The run blocks only keep each list's local variable scoped to its own array.
    run {
      generator.writeStartArray()
      val itemsAfter: List<WebClientReaderPublicationNavigationItemReferenceData> = this.itemsAfter
      for (item: WebClientReaderPublicationNavigationItemReferenceData in itemsAfter) {
        // item.serialize writes bare fields, so each element needs its own start and end object
        // calls to form a valid array entry.
        generator.writeStartObject()
        item.serialize(generator)
        generator.writeEndObject()
      }
      generator.writeEndArray()
    }

    generator.writeFieldName("itemsBefore")
    run {
      generator.writeStartArray()
      val itemsBefore: List<WebClientReaderPublicationNavigationItemReferenceData> =
          this.itemsBefore
      for (item: WebClientReaderPublicationNavigationItemReferenceData in itemsBefore) {
        generator.writeStartObject()
        item.serialize(generator)
        generator.writeEndObject()
      }
      generator.writeEndArray()
    }

    generator.writeFieldName("itemsInRange")
    run {
      generator.writeStartArray()
      val itemsInRange: List<WebClientReaderPublicationNavigationItemReferenceData> =
          this.itemsInRange
      for (item: WebClientReaderPublicationNavigationItemReferenceData in itemsInRange) {
        generator.writeStartObject()
        item.serialize(generator)
        generator.writeEndObject()
      }
      generator.writeEndArray()
    }
  }

  public companion object {
    public fun parse(node: ObjectNode): WebClientFetchNavigationItemReferencesResultData {
      // Each of the three keys is required, and a missing key throws an IOException. An explicit
      // "itemsAfter": null is present as a null node, whose iteration yields nothing, so it
      // becomes an empty list instead of an error.
      var itemsAfterReference: List<WebClientReaderPublicationNavigationItemReferenceData> = run {
        val itemsAfterNode: JsonNode = node.get("itemsAfter")
            ?: throw IOException("JsonParser: Property missing when parsing WebClientFetchNavigationItemReferencesResultData: '${"itemsAfter"}'")
        itemsAfterNode.let { itemsAfterNode ->
          val items = mutableListOf<WebClientReaderPublicationNavigationItemReferenceData>()
          for (item in itemsAfterNode) {
            items.add(run {
              // Every element must be a JSON object. For example, [{...}, 3] throws on the second
              // element, and no partial list is returned.
              if (item is ObjectNode) {
                WebClientReaderPublicationNavigationItemReferenceData.parse(item)
              } else throw IOException("JsonParser: Expected an object when parsing WebClientReaderPublicationNavigationItemReferenceData. Actual: ${item}")
            })
          }
          items
        }
      }

      // Same rules as itemsAfter: the key is required, and elements are parsed in array order.
      var itemsBeforeReference: List<WebClientReaderPublicationNavigationItemReferenceData> = run {
        val itemsBeforeNode: JsonNode = node.get("itemsBefore")
            ?: throw IOException("JsonParser: Property missing when parsing WebClientFetchNavigationItemReferencesResultData: '${"itemsBefore"}'")
        itemsBeforeNode.let { itemsBeforeNode ->
          val items = mutableListOf<WebClientReaderPublicationNavigationItemReferenceData>()
          for (item in itemsBeforeNode) {
            items.add(run {
              if (item is ObjectNode) {
                WebClientReaderPublicationNavigationItemReferenceData.parse(item)
              } else throw IOException("JsonParser: Expected an object when parsing WebClientReaderPublicationNavigationItemReferenceData. Actual: ${item}")
            })
          }
          items
        }
      }

      // Same rules as the other two lists. A failure here discards the lists already parsed above.
      var itemsInRangeReference: List<WebClientReaderPublicationNavigationItemReferenceData> = run {
        val itemsInRangeNode: JsonNode = node.get("itemsInRange")
            ?: throw IOException("JsonParser: Property missing when parsing WebClientFetchNavigationItemReferencesResultData: '${"itemsInRange"}'")
        itemsInRangeNode.let { itemsInRangeNode ->
          val items = mutableListOf<WebClientReaderPublicationNavigationItemReferenceData>()
          for (item in itemsInRangeNode) {
            items.add(run {
              if (item is ObjectNode) {
                WebClientReaderPublicationNavigationItemReferenceData.parse(item)
              } else throw IOException("JsonParser: Expected an object when parsing WebClientReaderPublicationNavigationItemReferenceData. Actual: ${item}")
            })
          }
          items
        }
      }

      // The lists are built as mutable lists but exposed only through the read-only List type.
      return WebClientFetchNavigationItemReferencesResultData(
          itemsAfter = itemsAfterReference,
          itemsBefore = itemsBeforeReference,
          itemsInRange = itemsInRangeReference)
    }
  }
}
