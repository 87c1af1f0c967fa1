/*
 * Carries the serializable state of a reader document: sync media formats, spine position,
 * locator, the reflowable and renderable flags, and the spine index of the source content document
 * instead of the ContentDocumentData that ReaderDocument exposes. serialize writes these as fields
 * of an object the caller has opened and hands formats and locator to their own serialize methods.
 * parse rebuilds the value from an ObjectNode and throws IOException for the first missing field
 * or for a locator that is not an object.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.json.JsonStreamWriter
import app.manifest.JsonConcat
import java.io.IOException

public data class ReaderDocumentData(
  public val availableSyncMediaFormats: List<SyncMediaFormat>,
  public val indexInSpine: Int,
  public val locator: SimpleLocatorData,
  public val reflowable: Boolean,
  public val renderable: Boolean,
  public val sourceContentDocumentIndexInSpine: Int
) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("availableSyncMediaFormats")
        generator.writeStartArray()
        for (format in this.availableSyncMediaFormats) {
            format.serialize(generator)
        }
        generator.writeEndArray()

        generator.writeFieldName("indexInSpine")
        // The name "locator" goes into this helper with the index, and no
        // writeFieldName("locator") follows. The writeEndObject below closes the locator's object
        // around locator.serialize, which, like the serialize methods shown here, writes only
        // fields.
        JsonStreamWriter.writeNumberAndStartObject(generator, this.indexInSpine, "locator")
        this.locator.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("reflowable")
        generator.writeBoolean(this.reflowable)

        generator.writeFieldName("renderable")
        generator.writeBoolean(this.renderable)

        generator.writeFieldName("sourceContentDocumentIndexInSpine")
        generator.writeNumber(this.sourceContentDocumentIndexInSpine)
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ReaderDocumentData {
            val availableSyncMediaFormats = node.get("availableSyncMediaFormats")
            if (availableSyncMediaFormats == null) {
                throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'availableSyncMediaFormats'")
            }
            // A scalar here maps to an empty list, because iterating a non-container JsonNode
            // yields nothing. The formats are parsed before any later field is checked.
            val formats = availableSyncMediaFormats.map { SyncMediaFormat.parse(it) }

            val indexInSpine = node.get("indexInSpine")
            if (indexInSpine == null) {
                throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'indexInSpine'")
            }
            // asInt parses numeric text, so "7" gives 7, and it returns 0 for non-numeric values
            // such as "abc".
            val index = indexInSpine.asInt()

            val locator = node.get("locator")
            if (locator == null) {
                throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'locator'")
            }

            // Only the locator's node type is checked, because SimpleLocatorData.parse takes an
            // ObjectNode. An array or a string here ends in an IOException whose message includes
            // the offending JSON.
            if (locator !is ObjectNode) {
                throw IOException(JsonConcat.appendJson("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ", locator))
            }
            val locatorData = SimpleLocatorData.parse(locator)

            val reflowable = node.get("reflowable")
            if (reflowable == null) {
                throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'reflowable'")
            }
            val isReflowable = reflowable.asBoolean()

            val renderable = node.get("renderable")
            if (renderable == null) {
                throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'renderable'")
            }
            val isRenderable = renderable.asBoolean()

            val sourceContentDocumentIndexInSpine = node.get("sourceContentDocumentIndexInSpine")
            if (sourceContentDocumentIndexInSpine == null) {
                throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'sourceContentDocumentIndexInSpine'")
            }

            return ReaderDocumentData(
              formats,
              index,
              locatorData,
              isReflowable,
              isRenderable,
              sourceContentDocumentIndexInSpine.asInt()
            )
        }
    }
}
