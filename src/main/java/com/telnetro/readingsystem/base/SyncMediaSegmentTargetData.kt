/*
 * Describes a sync-media segment as an engine event target and rebuilds one from a Jackson
 * ObjectNode. All six values go straight to EngineEventTargetData; the subclass only fixes the
 * default object type and supplies a parser. parse reads each property in turn and throws
 * IOException on the first missing required key, so a caller gets either a complete instance or an
 * exception, never a partly filled one.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * objectType defaults to SYNC_MEDIA_SEGMENT_TARGET, so code building a segment target can omit it;
 * locator, nodeData and the spine index may be null but have no default and must be passed
 * explicitly.
 */
public class SyncMediaSegmentTargetData(
    frameworkComponent: EngineEventTargetFrameworkComponent,
    locator: SimpleLocatorData?,
    mediaType: String,
    nodeData: SyncMediaEngineEventTargetXmlElementNodeData?,
    objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET,
    readerDocumentIndexInSpine: Int?,
) : EngineEventTargetData(
    frameworkComponent,
    locator,
    mediaType,
    nodeData,
    objectType,
    readerDocumentIndexInSpine
)
{
    /**
     * Writes exactly what the base class writes; this type adds no fields of its own to the JSON.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    public companion object
    {
        // Expects the fields of one object with no wrapper. Three presence rules apply:
        // frameworkComponent and mediaType must exist, the three nullable properties must exist
        // but may be JSON null, and objectType alone may be absent.
        public fun parse(node: ObjectNode): SyncMediaSegmentTargetData
        {
            val propFrameworkComponent: EngineEventTargetFrameworkComponent
            val nodeFrameworkComponent = node.get("frameworkComponent")
            if (nodeFrameworkComponent != null) {
                propFrameworkComponent = EngineEventTargetFrameworkComponent.parse(nodeFrameworkComponent)
            }
            else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'frameworkComponent'")
            }
            val propLocator: SimpleLocatorData?
            val nodeLocator = node.get("locator")
            if (nodeLocator != null) {
                // An explicit null yields a null locator, while any non-object value such as a
                // string or number is rejected with the offending JSON in the message.
                if (!nodeLocator.isNull) {
                    propLocator = (nodeLocator as? ObjectNode)?.let { SimpleLocatorData.parse(it) } ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $nodeLocator")
                }
                else {
                    propLocator = null
                }
            }
            else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'locator'")
            }
            val propMediaType: String
            val nodeMediaType = node.get("mediaType")
            if (nodeMediaType != null) {
                // asText does not check the node type, so a number 3 becomes "3" and a JSON null
                // becomes the text "null" rather than failing.
                propMediaType = nodeMediaType.asText()
            }
            else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'mediaType'")
            }
            val propNodeData: SyncMediaEngineEventTargetXmlElementNodeData?
            val nodeNodeData = node.get("nodeData")
            if (nodeNodeData != null) {
                if (!nodeNodeData.isNull) {
                    propNodeData = (nodeNodeData as? ObjectNode)?.let { SyncMediaEngineEventTargetXmlElementNodeData.parse(it) } ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: $nodeNodeData")
                }
                else {
                    propNodeData = null
                }
            }
            else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'nodeData'")
            }
            val propObjectType: EngineEventTargetObjectType
            val nodeObjectType = node.get("objectType")
            // A present objectType, even a JSON null, is handed to the enum parser; only a missing
            // key falls back to the default.
            if (nodeObjectType != null) {
                propObjectType = EngineEventTargetObjectType.parse(nodeObjectType)
            }
            else {
                propObjectType = EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET
            }
            val propReaderDocumentIndexInSpine: Int?
            val nodeReaderDocumentIndexInSpine = node.get("readerDocumentIndexInSpine")
            if (nodeReaderDocumentIndexInSpine != null) {
                if (!nodeReaderDocumentIndexInSpine.isNull) {
                    // asInt converts loosely: 4 and "4" both give 4, while text that is not a
                    // number gives 0 instead of an error.
                    propReaderDocumentIndexInSpine = nodeReaderDocumentIndexInSpine.asInt()
                }
                else {
                    propReaderDocumentIndexInSpine = null
                }
            }
            else {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'readerDocumentIndexInSpine'")
            }
            return SyncMediaSegmentTargetData(
                frameworkComponent = propFrameworkComponent,
                locator = propLocator,
                mediaType = propMediaType,
                nodeData = propNodeData,
                objectType = propObjectType,
                readerDocumentIndexInSpine = propReaderDocumentIndexInSpine,
            )
        }

    }

}
