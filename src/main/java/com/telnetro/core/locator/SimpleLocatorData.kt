package com.telnetro.core.locator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A locator pointing into a publication resource.
 *
 * @property sourceUrl The url of the resource.
 * @property selectors The selectors (such as fragment ids or CFI ranges) within the resource.
 */
public data class SimpleLocatorData(
    val sourceUrl: String,
    val selectors: List<String>
) {
    /**
     * Writes only the fields; the caller opens and closes the enclosing object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("sourceUrl")
        generator.writeString(sourceUrl)
        generator.writeFieldName("selectors")
        generator.writeStartArray()
        selectors.forEach { generator.writeString(it) }
        generator.writeEndArray()
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SimpleLocatorData {
            val sourceUrl = (node.get("sourceUrl")
                ?: throw IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'sourceUrl'")).asText()
            val selectorsNode = node.get("selectors")
                ?: throw IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'selectors'")
            if (selectorsNode !is ArrayNode) {
                throw IOException("JsonParser: Expected an array when parsing SimpleLocatorData. Actual: $selectorsNode")
            }
            return SimpleLocatorData(
                sourceUrl = sourceUrl,
                selectors = selectorsNode.map { it.asText() }
            )
        }
    }
}
