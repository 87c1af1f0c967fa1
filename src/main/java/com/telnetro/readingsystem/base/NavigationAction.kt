/*
 * Converts the reader view's navigation kinds to and from JSON string tokens; serialize writes the
 * constant's value, and parse maps a node's text back to the constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The navigation the reader view performs.
 */
enum class NavigationAction(val value: String) {
    GOTO("GOTO"),
    NEXT("NEXT"),
    PREVIOUS("PREVIOUS"),
    SCROLL("SCROLL");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once, on first use, from every constant and keyed by its value string.
         */
        private val valueMapper: Map<String, NavigationAction> by lazy { values().associateBy { it.value } }

        @Throws(IOException::class)
        fun parse(node: JsonNode): NavigationAction {
            // The match is exact and case-sensitive, so "next" fails; any unmatched text throws an
            // IOException quoting the node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NavigationAction: '$node'")
        }
    }
}
