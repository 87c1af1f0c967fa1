/*
 * Carries one navigation item's link to a position in a sync media timeline, and converts it to
 * and from JSON with Jackson. serialize streams the four values into an object the caller has
 * already opened, with the position nested as a child object. parse rebuilds the mapping from a
 * tree node and throws IOException when a property is missing.
 */
package com.telnetro.nativebridge.message.readerpublication

import app.json.JsonStreamWriter
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Represents a mapping between a navigation item and a specific position in the sync media timeline.
 *
 * The `readerDocumentIndexInSpine` is the index of the document in the reader's spine where the position is located.
 */
public data class ReaderPublicationNavigationItemTimelinePositionMapping(
    public val itemId: Int,

    public val position: SyncMediaTimelinePositionData,

    public val collectionType: NavigationCollectionType,

    public val readerDocumentIndexInSpine: Int
) {
    override fun toString(): String = "ReaderPublicationNavigationItemTimelinePositionMapping(" +
            "itemId=$itemId, " +
            "position=$position, " +
            "collectionType=$collectionType, " +
            "readerDocumentIndexInSpine=$readerDocumentIndexInSpine)"

    /**
     * Writes itemId, position, collectionType and readerDocumentIndexInSpine in that order without
     * the surrounding braces, so the caller must start and end the enclosing object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("itemId")
        // The writeEndObject two lines below closes the object that this call leaves open, and
        // position's own fields are written between them, so both calls must stay together.
        JsonStreamWriter.writeNumberAndStartObject(generator, this.itemId, "position")
        this.position.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("collectionType")
        this.collectionType.serialize(generator)
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(this.readerDocumentIndexInSpine)
    }
    public companion object {
        public fun parse(node: ObjectNode): ReaderPublicationNavigationItemTimelinePositionMapping {
            val itemIdNode = node.get("itemId") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemTimelinePositionMapping: 'itemId'")
            // Jackson's asInt returns 0 for a node it cannot convert, so an itemId that is present
            // but not numeric parses as 0 instead of failing.
            val itemId = itemIdNode.asInt()
            val positionNode = node.get("position")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemTimelinePositionMapping: 'position'")
            // position must be a JSON object, and any other node kind throws before
            // SyncMediaTimelinePositionData.parse runs; collectionType below is handed on whatever
            // its node kind.
            val position = if (positionNode !is ObjectNode)
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $positionNode")
            else SyncMediaTimelinePositionData.parse(positionNode)
            val collectionTypeNode = node.get("collectionType")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemTimelinePositionMapping: 'collectionType'")
            val collectionType = NavigationCollectionType.parse(collectionTypeNode)
            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemTimelinePositionMapping: 'readerDocumentIndexInSpine'")
            // The same asInt rule applies here: a non-numeric index becomes 0.
            val readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()
            return ReaderPublicationNavigationItemTimelinePositionMapping(itemId, position, collectionType, readerDocumentIndexInSpine)
        }
    }
}
