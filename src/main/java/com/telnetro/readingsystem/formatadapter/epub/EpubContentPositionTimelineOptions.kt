/*
 * Maps timeline options to and from Jackson JSON through a sealed hierarchy whose four subclasses
 * each fix the timeline unit. Each subclass's companion `parse` reads the shared fields and any
 * subclass-specific ones from an `ObjectNode`. It never reads `unit`, so the caller must already
 * know which subclass to build. Each `serialize` writes fields into an object the caller has
 * already opened. Subclasses first delegate to the base `serialize` for the shared fields, and the
 * two subclasses with mapping options then append them as a nested object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * `unit` is not a constructor parameter of any subclass; each subclass passes its own constant, so
 * the unit always matches the concrete type.
 */
sealed class EpubContentPositionTimelineOptions(
    /* Set to true to fetch the content position timeline with low priority */
    val fetchWithLowPriority: Boolean = false,
    /** Optional serialized data from a previous timeline build to speed up generation.  */
    val serializedData: String? = null,
    /** The unit the timeline is built from.
     * The most detailed features, like pausing and resuming Text-to-speech, only operate at this level.
     * But showing how much of the book is read and navigating per sentence also requires `.words` or `.characters`
     */
    val unit: ContentPositionTimelineUnit,
) {
    class Characters(
        fetchWithLowPriority: Boolean = false,
        serializedData: String? = null,
        /** Options for how to generate the words and characters content timeline */
        val mappingOptions: EpubCharactersContentPositionTimelineMappingOptions = EpubCharactersContentPositionTimelineMappingOptions(),
    ) : EpubContentPositionTimelineOptions(
        fetchWithLowPriority = fetchWithLowPriority,
        serializedData = serializedData,
        unit = ContentPositionTimelineUnit.CHARACTERS,
    ) {

        companion object {
            /**
             * A missing `fetchWithLowPriority` becomes false and a missing `serializedData` stays
             * null; `?.` only guards against an absent key, not a JSON null value.
             */
            fun parse(node: ObjectNode): Characters {
                val fetchWithLowPriority: Boolean = node.get("fetchWithLowPriority")?.asBoolean() ?: false
                val serializedData: String? = node.get("serializedData")?.asText()

                val mappingOptionsNode: JsonNode? = node.get("mappingOptions")
                // An absent key yields default mapping options and an object is parsed by the
                // nested type, while any other node, including an explicit JSON null (which
                // Jackson returns as a node, not as Kotlin null), throws IOException.
                val mappingOptions: EpubCharactersContentPositionTimelineMappingOptions = when (mappingOptionsNode) {
                    null -> {
                        EpubCharactersContentPositionTimelineMappingOptions()
                    }
                    is ObjectNode -> {
                        EpubCharactersContentPositionTimelineMappingOptions.parse(mappingOptionsNode)
                    }
                    else -> {
                        throw IOException("JsonParser: Expected an object when parsing EpubCharactersContentPositionTimelineMappingOptions. Actual: $mappingOptionsNode")
                    }
                }

                return Characters(
                    fetchWithLowPriority = fetchWithLowPriority,
                    serializedData = serializedData,
                    mappingOptions = mappingOptions,
                )
            }
        }

        /**
         * The shared fields come first, then the nested mapping options. This method opens and
         * closes the `mappingOptions` object itself, so the nested `serialize` only adds fields
         * inside it.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("mappingOptions")
            generator.writeStartObject()
            mappingOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    class Documents(
        fetchWithLowPriority: Boolean = false,
        serializedData: String? = null,
    ) : EpubContentPositionTimelineOptions(
        fetchWithLowPriority = fetchWithLowPriority,
        serializedData = serializedData,
        unit = ContentPositionTimelineUnit.DOCUMENTS,
    ) {

        companion object {
            /**
             * Reads only the two shared fields; any `mappingOptions` or `unit` key in the node is
             * ignored.
             */
            fun parse(node: ObjectNode): Documents {
                val fetchWithLowPriority: Boolean = node.get("fetchWithLowPriority")?.asBoolean() ?: false
                val serializedData: String? = node.get("serializedData")?.asText()

                return Documents(
                    fetchWithLowPriority = fetchWithLowPriority,
                    serializedData = serializedData,
                )
            }
        }

        /**
         * Documents adds no fields, so the output is exactly the base fields with `unit` set to
         * the documents value.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class Pages(
        fetchWithLowPriority: Boolean = false,
        serializedData: String? = null,
    ) : EpubContentPositionTimelineOptions(
        fetchWithLowPriority = fetchWithLowPriority,
        serializedData = serializedData,
        unit = ContentPositionTimelineUnit.PAGES,
    ) {

        companion object {
            /**
             * Same reading rules as Documents, with the pages unit fixed by the constructor
             * instead.
             */
            fun parse(node: ObjectNode): Pages {
                val fetchWithLowPriority: Boolean = node.get("fetchWithLowPriority")?.asBoolean() ?: false
                val serializedData: String? = node.get("serializedData")?.asText()

                return Pages(
                    fetchWithLowPriority = fetchWithLowPriority,
                    serializedData = serializedData,
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class Words(
        fetchWithLowPriority: Boolean = false,
        serializedData: String? = null,
        /** Options for how to generate the words and characters content timeline */
        val mappingOptions: EpubWordsContentPositionTimelineMappingOptions = EpubWordsContentPositionTimelineMappingOptions(),
    ) : EpubContentPositionTimelineOptions(
        fetchWithLowPriority = fetchWithLowPriority,
        serializedData = serializedData,
        unit = ContentPositionTimelineUnit.WORDS,
    ) {

        companion object {
            fun parse(node: ObjectNode): Words {
                val fetchWithLowPriority: Boolean = node.get("fetchWithLowPriority")?.asBoolean() ?: false
                val serializedData: String? = node.get("serializedData")?.asText()

                val mappingOptionsNode: JsonNode? = node.get("mappingOptions")
                // Same three-way choice as for Characters: absent gives defaults, an object is
                // parsed, and any other node type throws IOException.
                val mappingOptions: EpubWordsContentPositionTimelineMappingOptions = when (mappingOptionsNode) {
                    null -> {
                        EpubWordsContentPositionTimelineMappingOptions()
                    }
                    is ObjectNode -> {
                        EpubWordsContentPositionTimelineMappingOptions.parse(mappingOptionsNode)
                    }
                    else -> {
                        throw IOException("JsonParser: Expected an object when parsing EpubWordsContentPositionTimelineMappingOptions. Actual: $mappingOptionsNode")
                    }
                }

                return Words(
                    fetchWithLowPriority = fetchWithLowPriority,
                    serializedData = serializedData,
                    mappingOptions = mappingOptions,
                )
            }
        }

        /**
         * Same order as Characters: base fields, then the mapping options wrapped in their own
         * object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("mappingOptions")
            generator.writeStartObject()
            mappingOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Writes field names without starting an object, so the caller must call `writeStartObject`
     * before this and `writeEndObject` after any subclass fields.
     */
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fetchWithLowPriority")
        generator.writeBoolean(fetchWithLowPriority)
        // A null `serializedData` is omitted rather than written as null, so `parse` reads the
        // missing key back as null. For example, `Pages(fetchWithLowPriority = true)` writes only
        // `fetchWithLowPriority` true and `unit`.
        if (serializedData != null) {
            generator.writeFieldName("serializedData")
            generator.writeString(serializedData)
        }
        generator.writeFieldName("unit")
        // The unit writes its own value, and `parse` never reads it back, since the subclass alone
        // decides the unit.
        unit.serialize(generator)
    }
}
