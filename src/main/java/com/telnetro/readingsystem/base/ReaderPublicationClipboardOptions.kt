package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class ReaderPublicationClipboardOptions(
    /** If the reader can copy text into clipboard */
    val allowCopy: Boolean = true,

    /** If defined, prepend the text to the clipboard */
    val textToPrependOnCopy: String? = null,

    /** If defined, append the text to the clipboard */
    val textToAppendOnCopy: String? = null,
) {
    // region serializers
    fun serialize(generator: JsonGenerator) {
        // allowCopy is always written, so the output always carries it even when it equals the
        // default.
        generator.writeFieldName("allowCopy")
        generator.writeBoolean(allowCopy)

        // A null prefix is written as an explicit JSON null rather than omitted, so the field is
        // always present.
        textToPrependOnCopy
            ?.also {
                generator.writeFieldName("textToPrependOnCopy")
                generator.writeString(it)
            }
            ?: generator.writeNullField("textToPrependOnCopy")

        textToAppendOnCopy
            ?.also {
                generator.writeFieldName("textToAppendOnCopy")
                generator.writeString(it)
            }
            ?: generator.writeNullField("textToAppendOnCopy")
    }

    // endregion

    // region parsers
    companion object {
        /**
         * A missing allowCopy becomes true, as in the constructor; a missing or JSON null prefix
         * or suffix becomes null, matching what serialize writes.
         */
        fun parse(node: ObjectNode): ReaderPublicationClipboardOptions =
            ReaderPublicationClipboardOptions(
                allowCopy = node["allowCopy"]?.asBoolean() ?: true,
                textToPrependOnCopy = node["textToPrependOnCopy"]?.takeUnless { it.isNull }?.asText(),
                textToAppendOnCopy = node["textToAppendOnCopy"]?.takeUnless { it.isNull }?.asText(),
            )
    }

    // endregion
}
