/*
 * Holds the display options of an annotation layer and maps them to and from JSON fields.
 * serialize writes fields into an object the caller has already opened. The companion's parse
 * reads them from an ObjectNode and uses the constructor defaults for keys that are absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewAnnotationLayerOptions(
	/** Optional class name to apply to the layer wrapper element. */
	val layerClassName: String? = null,
	/** Optional style (key-value) to apply to the layer wrapper element. */
	val layerStyle: Map<String, String>? = null,
	/** Set to true to enable events from the [InputEngine] for annotations within this layer. */
	val annotationInputEngineEventsEnabled: Boolean = false,
	/** Optional z-index to apply to the layer wrapper element. */
	val zIndex: Int = 0
) {
	/**
	 * Writes fields only, with no surrounding braces, so the caller must call writeStartObject
	 * before this and writeEndObject after it. Null layerClassName or layerStyle is skipped, while
	 * the flag and zIndex are always written.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		if (this.layerClassName != null) {
			generator.writeFieldName("layerClassName")
			generator.writeString(this.layerClassName)
		}

		if (this.layerStyle != null) {
			generator.writeFieldName("layerStyle")
			// Nested object with one string field per style entry, written in the map's iteration
			// order.
			generator.writeStartObject()
			for (layerStyleEntry in this.layerStyle) {
				generator.writeFieldName(layerStyleEntry.key)
				generator.writeString(layerStyleEntry.value)
			}
			generator.writeEndObject()
		}

		generator.writeFieldName("annotationInputEngineEventsEnabled")
		generator.writeBoolean(this.annotationInputEngineEventsEnabled)

		generator.writeFieldName("zIndex")
		generator.writeNumber(this.zIndex)
	}

	companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): ReaderViewAnnotationLayerOptions {
			val layerClassNameNode : JsonNode? = node.get("layerClassName")
			val layerClassName = layerClassNameNode?.asText()

			val layerStyleNode : JsonNode? = node.get("layerStyle")
			var layerStyle: MutableMap<String, String>? = null
			if (layerStyleNode != null) {
				// Any non-object value, such as a string like "color:red", is rejected with
				// IOException rather than ignored.
				if (layerStyleNode is ObjectNode) {
					layerStyle = mutableMapOf()
					for (field in layerStyleNode.fields()) {
						// Values are taken with asText, so a number 12 becomes the string "12".
						val value = field.value.asText()
						layerStyle.put(field.key, value)
					}
				}
				else {
					throw IOException("JsonParser: Expected an object when parsing layerStyleNode. Actual: $layerStyleNode")
				}
			}

			val annotationInputEngineEventsEnabledNode : JsonNode? = node.get("annotationInputEngineEventsEnabled")
			// A missing key gives false, and the node's asBoolean decides the value otherwise.
			val annotationInputEngineEventsEnabled = annotationInputEngineEventsEnabledNode?.asBoolean() ?: false
			val zIndexNode : JsonNode? = node.get("zIndex")
			// A missing key gives 0, and asInt also returns 0 for text that is not a number.
			val zIndex = zIndexNode?.asInt() ?: 0

			return ReaderViewAnnotationLayerOptions(layerClassName, layerStyle, annotationInputEngineEventsEnabled, zIndex)
		}
	}
}
