/*
 * Carries which navigation collections to search and whether to search greedily, and moves both to
 * and from JSON. Parsing gives missing or null keys the constructor defaults, so the default
 * options survive serialize followed by parse unchanged.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Which navigation items to fetch for a location. With greedy, the nearest items are returned even when none is exactly at the location.
 */
data class FetchNavigationItemReferencesOptions(
    val collectionTypes: List<NavigationCollectionType>? = null,
    val greedy: Boolean = false
) {
    /**
     * A null collectionTypes is written as explicit null, while an empty list is written as [].
     * Greedy is always written.
     */
    fun serialize(generator: JsonGenerator) {
        if (collectionTypes != null) {
            generator.writeFieldName("collectionTypes")
            generator.writeStartArray()
            for (item in collectionTypes) {
                item.serialize(generator)
            }
            generator.writeEndArray()
        } else {
            generator.writeNullField("collectionTypes")
        }
        generator.writeFieldName("greedy")
        generator.writeBoolean(greedy)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): FetchNavigationItemReferencesOptions {
            // A missing or null key gives null. Otherwise each element of the node is parsed
            // separately by NavigationCollectionType.parse.
            val collectionTypes = node.get("collectionTypes")?.takeUnless { it.isNull }?.let { it.map { item -> NavigationCollectionType.parse(item) } }
            // A missing or null key falls back to false, matching the constructor default.
            val greedy = node.get("greedy")?.takeUnless { it.isNull }?.asBoolean() ?: false
            return FetchNavigationItemReferencesOptions(
                collectionTypes = collectionTypes,
                greedy = greedy
            )
        }
    }
}
