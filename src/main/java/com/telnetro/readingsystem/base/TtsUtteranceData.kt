/*
 * Describes one utterance handed over for speaking and can only be read from JSON, since it has no
 * serialize method. parse requires id, charOffset and text, treats nodeData as optional, and hands
 * the nested objects to their own parsers.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.LocalizableString
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An utterance to speak. charOffset is where text starts in the content block it comes from.
 */
data class TtsUtteranceData(
    val id: Int,
    val charOffset: Int,
    val nodeData: EngineEventTargetXmlElementNodeData?,
    val text: LocalizableString
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TtsUtteranceData {
            val id = (node.get("id") ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'id'")).asInt()
            val charOffset = (node.get("charOffset") ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'charOffset'")).asInt()
            // A missing nodeData and an explicit JSON null both give null; any other value that is
            // not an object throws.
            val nodeData = node.get("nodeData")?.takeUnless { it.isNull }?.let { EngineEventTargetXmlElementNodeData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $it")) }
            // text must be an object because LocalizableString.parse takes an ObjectNode, so a
            // plain JSON string here throws.
            val text = (node.get("text") ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'text'")).let { LocalizableString.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $it")) }
            return TtsUtteranceData(
                id = id,
                charOffset = charOffset,
                nodeData = nodeData,
                text = text
            )
        }
    }
}
