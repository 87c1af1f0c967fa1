/*
 * Pairs a visible page with an id and converts it to and from JSON using the same two keys in both
 * directions, so the output of serialize, once wrapped in an object, has the shape parse expects.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.readingsystem.base.WebClientVisiblePageData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A visible page with the id the reading engine gave it.
 */
data class IdentifiableVisiblePage(
    val id: Int,
    val visiblePageData: WebClientVisiblePageData
) {
    /**
     * Writes fields only; the caller opens and closes the page's own object, while the nested page
     * data gets its own object here.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("id")
        generator.writeNumber(id)
        generator.writeFieldName("visiblePageData")
        generator.writeStartObject()
        visiblePageData.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * Both keys are required; an absent key or a visiblePageData that is not an object throws
         * IOException.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): IdentifiableVisiblePage {
            val id = (node.get("id") ?: throw IOException("JsonParser: Property missing when parsing IdentifiableVisiblePage: 'id'")).asInt()
            val visiblePageData = (node.get("visiblePageData") ?: throw IOException("JsonParser: Property missing when parsing IdentifiableVisiblePage: 'visiblePageData'")).let { WebClientVisiblePageData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing WebClientVisiblePageData. Actual: $it")) }
            return IdentifiableVisiblePage(
                id = id,
                visiblePageData = visiblePageData
            )
        }
    }
}
