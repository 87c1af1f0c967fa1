/*
 * Holds the EPUB sectioning settings and converts them to and from a Jackson JSON tree. parse
 * reads the fields of an ObjectNode and fills in defaults for absent ones. serialize writes the
 * same two fields into an object the caller has already opened. The algorithm is a tagged object
 * whose "type" text picks the subtype, and "SELECTOR" is the only one accepted.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for controlling how text sections should be generated in Epub documents.
 */
public data class EpubDocumentSectioningOptions(
    /**
     * Specify the algorithm that should be used for generating text sections.
     */
    public val algorithm: EpubDocumentSectioningAlgorithm = EpubDocumentSectioningAlgorithm.Selector(),
    /**
     * Specifies if EPUB documents should be split into text sections.
     */
    public val enabled: Boolean = false
) {
    internal companion object {
        fun parse(node: ObjectNode): EpubDocumentSectioningOptions {
            val algorithmNode = node["algorithm"]
            val algorithm = run {
                when (algorithmNode) {
                    // An absent algorithm gives the same default Selector as the constructor.
                    null -> EpubDocumentSectioningAlgorithm.Selector()
                    is ObjectNode -> {
                        val subtype = algorithmNode["type"]?.asText()
                        when (subtype) {
                            "SELECTOR" -> EpubDocumentSectioningAlgorithm.Selector.parse(algorithmNode)
                            else -> {
                                // An object with no "type" lands here too, because subtype is then
                                // null.
                                throw IOException("JsonParser: Unknown subtype value when parsing EpubDocumentSectioningAlgorithm: '$subtype'")
                            }
                        }
                    }
                    else -> {
                        throw IOException("JsonParser: Expected an object when parsing EpubDocumentSectioningAlgorithm. Actual: $algorithmNode")
                    }
                }
            }
            
            val enabledNode = node["enabled"]
            // An absent field gives false. A present node goes through Jackson's asBoolean.
            val enabled = enabledNode?.asBoolean() ?: false
            
            return EpubDocumentSectioningOptions(
                algorithm = algorithm,
                enabled = enabled,
            )
        }
    }
    
    /**
     * Writes no enclosing braces, so the caller must wrap the output in an object. The algorithm
     * gets its own nested object, and its contents come from algorithm.serialize.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("algorithm")
        generator.writeStartObject()
        algorithm.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("enabled")
        generator.writeBoolean(enabled)
    }
}
