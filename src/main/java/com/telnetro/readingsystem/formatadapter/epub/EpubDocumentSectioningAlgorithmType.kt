/*
 * Lists the sectioning algorithm kinds, each with the string it uses in JSON. serialize writes
 * that string. parse looks up the node's text in a string-to-constant map that is built on first
 * use, and throws an IOException for any value without an exact match.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException
import java.util.HashMap

enum class EpubDocumentSectioningAlgorithmType(val value: String) {
    SELECTOR("SELECTOR"),;

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper by lazy {
            HashMap<String, EpubDocumentSectioningAlgorithmType>().apply {
                values().forEach {
                    this[it.value] = it
                }
            }
        }

        fun parse(node: JsonNode): EpubDocumentSectioningAlgorithmType {
            return valueMapper[node.asText()]
                    ?: throw IOException("JsonParser: Unexpected enum value for EpubDocumentSectioningAlgorithmType: '$node'")
        }
    }
}
