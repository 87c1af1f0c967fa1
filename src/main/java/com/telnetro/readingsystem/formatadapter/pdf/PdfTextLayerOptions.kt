/*
 * Holds optional custom CSS for the PDF text layer and moves it to and from JSON, writing its
 * field into an object the caller has opened.
 */
package com.telnetro.readingsystem.formatadapter.pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class PdfTextLayerOptions(

    /**
     * Option for injecting custom CSS to the text layer on PDF pages.
     */
    val customCss: String? = null,
) {
    companion object {
        fun parse(node: ObjectNode): PdfTextLayerOptions {
            return PdfTextLayerOptions(
                customCss = node.get("customCss")?.let {
                    // A JSON null becomes null rather than the text asText would return, and a
                    // missing field also gives null.
                    if (it.isNull) null else it.asText()
                },
            )
        }
    }

    fun serialize(generator: JsonGenerator) {
        if (this.customCss != null) {
            generator.writeFieldName("customCss")
            generator.writeString(this.customCss)
        } else {
            generator.writeNullField("customCss")
        }
    }
}
