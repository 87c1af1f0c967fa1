/*
 * Holds a list of metadata items, three Int lists and a metadata type, and writes them as JSON
 * fields to a Jackson generator.
 */
package app.publication

import com.telnetro.core.publication.base.PublicationMetadataItem
import com.telnetro.core.publication.base.PublicationMetadataType
import com.fasterxml.jackson.core.JsonGenerator

/**
 * The class is open and serialize is open, so a subclass can call super and then append fields.
 */
open class PublicationMetadataData internal constructor(
    val all: List<PublicationMetadataItem>,
    val identifierIndexes: List<Int>,
    val languageIndexes: List<Int>,
    val titleIndexes: List<Int>,
    val type: PublicationMetadataType
) {
    /**
     * Only fields are written, in the order all, identifierIndexes, languageIndexes, titleIndexes,
     * type, so the caller opens and closes the surrounding object. Each item gets its own braces,
     * and an empty list still produces [].
     */
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("all")
        generator.writeStartArray()
        for (pm in all) {
            generator.writeStartObject()
            pm.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("identifierIndexes")
        generator.writeStartArray()
        for (v in identifierIndexes) {
            generator.writeNumber(v)
        }
        generator.writeEndArray()

        generator.writeFieldName("languageIndexes")
        generator.writeStartArray()
        for (v in languageIndexes) {
            generator.writeNumber(v)
        }
        generator.writeEndArray()

        generator.writeFieldName("titleIndexes")
        generator.writeStartArray()
        for (v in titleIndexes) {
            generator.writeNumber(v)
        }
        generator.writeEndArray()

        generator.writeFieldName("type")
        type.serialize(generator)
    }
}
