/*
 * Represents the PDF timeline unit as a sealed class whose Documents and Pages variants each fix a
 * ContentPositionTimelineUnit. Serialization writes only a "unit" field into an object the caller
 * has already opened, and parsing ignores the node's contents.
 */
package com.telnetro.readingsystem.formatadapter.pdf

import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

sealed class PdfContentPositionTimelineOptions(val unit: ContentPositionTimelineUnit) {

    /**
     * Emits just the field, not an enclosing object, so the caller writes the start and end.
     */
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("unit")
        unit.serialize(generator)
    }

    class Documents(

    ) : PdfContentPositionTimelineOptions(ContentPositionTimelineUnit.DOCUMENTS) {
        companion object {
            fun parse(node: ObjectNode): Documents {
                return Documents()
            }
        }
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class Pages(

    ) : PdfContentPositionTimelineOptions(ContentPositionTimelineUnit.PAGES) {
        companion object {
            fun parse(node: ObjectNode): Pages {
                return Pages()
            }
        }
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }
}
