/*
 * Represents a web client's position as one of two forms: a locator, or a publication id paired
 * with a navigation item id. Each subclass writes its fields through a Jackson generator after the
 * shared "type" field. Its companion parse reads the same fields back from an ObjectNode. Parsing
 * here never reads or checks "type", so the caller must pick the right subclass's parse.
 */
package com.telnetro.nativebridge.message.common

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The private constructor means only the nested subclasses can extend this class, and each one
 * fixes its own type value.
 */
sealed class WebClientLocation private constructor(
    val type: WebClientLocationType
) {
    class Locator(
        val locator: SimpleLocatorData
    ) : WebClientLocation(WebClientLocationType.LOCATOR) {
        override fun serialize(
            generator: JsonGenerator
        ) {
            // The base call runs first, so "type" comes before the subclass fields in the output.
            super.serialize(generator)
            generator.writeFieldName("locator")
            // The start and end of the object are written here, around whatever locator.serialize
            // writes.
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): Locator {
                // A missing key throws. An explicit JSON null comes back as a non-null node, so it
                // fails the object check below instead.
                val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing Locator: 'locator'")
                if (!(locatorNode is ObjectNode)) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locator = SimpleLocatorData.parse(locatorNode)
                return Locator(
                    locator
                )
            }
        }
    }

    class NavigationItem(
        val publicationId: Int,
        val navigationItemId: Int
    ) : WebClientLocation(WebClientLocationType.NAVIGATION_ITEM) {
        override fun serialize(
            generator: JsonGenerator
        ) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("navigationItemId")
            generator.writeNumber(navigationItemId)
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): NavigationItem {
                val publicationIdNode = node["publicationId"] ?: throw IOException("JsonParser: Property missing when parsing NavigationItem: 'publicationId'")
                // Jackson's asInt falls back to 0 for values it cannot convert. For example, "12"
                // gives 12, but "abc" or an explicit null gives 0 without an error.
                val publicationId = publicationIdNode.asInt()
                val navigationItemIdNode = node["navigationItemId"] ?: throw IOException("JsonParser: Property missing when parsing NavigationItem: 'navigationItemId'")
                val navigationItemId = navigationItemIdNode.asInt()
                return NavigationItem(
                    publicationId,
                    navigationItemId
                )
            }
        }
    }

    /**
     * Only a field name and a value are written, with no start or end object, so the caller must
     * open and close the enclosing object.
     */
    open fun serialize(
        generator: JsonGenerator
    ) {
        generator.writeFieldName("type")
        type.serialize(generator)
    }
}
