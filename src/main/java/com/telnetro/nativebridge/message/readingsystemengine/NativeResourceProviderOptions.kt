/*
 * Holds the options for a native resource provider and converts them to and from JSON with
 * Jackson. serialize writes the five properties as fields into an object the caller has already
 * opened, and the companion parse reads them back from an ObjectNode. A null manifest is written
 * as an explicit JSON null, which parse accepts, so serialize output parses back into equal
 * options. The manifest items are delegated to ResourceMetadata.serialize and
 * ResourceMetadata.parse.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.io.base.ResourceMetadata
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class NativeResourceProviderOptions(
    val id: Int,
    val baseUrl: String,
    val resourceManifest: List<ResourceMetadata>?,
    val useXTelnetroRangeHeader: Boolean,
    val allowRequestsFromHtmlElements: Boolean,
) {
    /**
     * Mixes all five properties with the usual multiply-by-31 scheme, so it agrees with the
     * data-class equals; a null manifest contributes 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + baseUrl.hashCode()
        result = 31 * result + resourceManifest.hashCode()

        result = 31 * result + useXTelnetroRangeHeader.hashCode()
        result = 31 * result + allowRequestsFromHtmlElements.hashCode()
        return result
    }

    /**
     * @throws java.io.IOException
     */
    @Throws(IOException::class)
    fun serialize(jsonGenerator: JsonGenerator) {
        // Writes only field names and values, with no start or end object, so the caller must open
        // and close the enclosing JSON object around this call.
        jsonGenerator.writeFieldName("id")
        jsonGenerator.writeNumber(id)
        jsonGenerator.writeFieldName("baseUrl")
        jsonGenerator.writeString(baseUrl)
        if (null !== resourceManifest) {
            jsonGenerator.writeFieldName("resourceManifest")
            jsonGenerator.writeStartArray()
            for (resourceManifestItem in resourceManifest) {
                // Each manifest item gets its own object here, because ResourceMetadata.serialize
                // is called inside the start and end calls made around it.
                jsonGenerator.writeStartObject()
                resourceManifestItem.serialize(jsonGenerator)
                jsonGenerator.writeEndObject()
            }
            jsonGenerator.writeEndArray()
        } else {
            // Writing the key with a null value rather than omitting it matters, because parse
            // rejects a missing resourceManifest key.
            jsonGenerator.writeNullField("resourceManifest")
        }
        jsonGenerator.writeFieldName("useXTelnetroRangeHeader")
        jsonGenerator.writeBoolean(useXTelnetroRangeHeader)
        jsonGenerator.writeFieldName("allowRequestsFromHtmlElements")
        jsonGenerator.writeBoolean(allowRequestsFromHtmlElements)
    }

    companion object {
        /**
         * @throws java.io.IOException
         */
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): NativeResourceProviderOptions {
            // Every key must be present or parsing fails with an IOException naming the key, but
            // values are not type-checked.
            val resultObjectId: JsonNode? = objectNode.get("id")
            if (resultObjectId == null) throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'id'")
            // Jackson's asInt yields 0 for a value it cannot convert, such as non-numeric text.
            val resultObjectId2 = resultObjectId.asInt()
            val resultObjectBaseUrl: JsonNode? = objectNode.get("baseUrl")
            if (resultObjectBaseUrl == null) throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'baseUrl'")
            val resultObjectBaseUrl2 = resultObjectBaseUrl.asText()
            val resultObjectResourceManifest: JsonNode? = objectNode.get("resourceManifest")
            if (resultObjectResourceManifest == null) throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'resourceManifest'")
            val resultObjectResourceManifest2: ArrayList<ResourceMetadata>?
            if (resultObjectResourceManifest.isNull) {
                resultObjectResourceManifest2 = null
            } else {
                // The 10 is only the starting capacity and does not limit how many items are read.
                resultObjectResourceManifest2 = ArrayList(10)
                for (json in resultObjectResourceManifest) {
                    // Any non-object element, such as a number or string in the array, aborts the
                    // whole parse.
                    if (json !is ObjectNode) throw IOException(
                        "JsonParser: Expected an object when parsing ResourceMetadata. Actual: " + json
                    )
                    resultObjectResourceManifest2.add(ResourceMetadata.parse(json))
                }
            }
            val resultObjectUseXTelnetroRangeHeader: JsonNode? = objectNode.get("useXTelnetroRangeHeader")
            if (resultObjectUseXTelnetroRangeHeader == null) throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'useXTelnetroRangeHeader'")
            // Jackson's asBoolean gives false for values it cannot read as a boolean.
            val resultObjectUseXTelnetroRangeHeader2 = resultObjectUseXTelnetroRangeHeader.asBoolean()
            val resultObjectAllowRequestsFromHtmlElements: JsonNode? = objectNode.get("allowRequestsFromHtmlElements")
            if (resultObjectAllowRequestsFromHtmlElements == null) throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'allowRequestsFromHtmlElements'")
            val resultObjectAllowRequestsFromHtmlElements2 = resultObjectAllowRequestsFromHtmlElements.asBoolean()

            return NativeResourceProviderOptions(
                id = resultObjectId2,
                baseUrl = resultObjectBaseUrl2,
                resourceManifest = resultObjectResourceManifest2,
                useXTelnetroRangeHeader = resultObjectUseXTelnetroRangeHeader2,
                allowRequestsFromHtmlElements = resultObjectAllowRequestsFromHtmlElements2,
            )
        }
    }
}
