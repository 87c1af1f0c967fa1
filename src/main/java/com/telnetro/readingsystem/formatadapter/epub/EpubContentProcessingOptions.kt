package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for controlling how Epubs are processed
 */
data class EpubContentProcessingOptions(
    /**
     * If `addTabIndexToMediaElements` is set to `true`, all focusable audio and video elements will be given a tab
     * index.
     */
    val addTabIndexToMediaElements: Boolean = false,
    /**
     * Defines the horizontal overflow behaviour for MathML elements.
     */
    val horizontalOverflowMathMLStrategy: EpubContentOverflowStrategy = EpubContentOverflowStrategy.SCROLL,
    /**
     * If `horizontalOverflowMitigationMinFontSize` is specified, the reading system will try to automatically
     * adjust the font size of the section to fit all overflowing content within the section. The font size will not be
     * downsized further than the specified minimum font size.
     */
    val horizontalOverflowMitigationMinFontSize: Double = 16.0,
    /**
     * Defines the horizontal overflow behaviour for tables.
     */
    val horizontalOverflowTableStrategy: EpubContentOverflowStrategy = EpubContentOverflowStrategy.SCROLL,
    /**
     * Defines how Epub images that are not referenced in scripted ePubs are handled. If `false`, all images are
     * extracted. If `true`, unused images are not extracted.
     */
    val skipUnusedImagesInScriptedPublicationCss: Boolean = false,
    /**
     * Defines the vertical overflow behaviour for all elements.
     */
    val verticalOverflowMitigationStrategy: EpubContentOverflowStrategy = EpubContentOverflowStrategy.SCROLL,
) {
    /**
     * Writes field/value pairs only, with no start or end object, so the caller must open and
     * close the enclosing object. Keys must match the ones parse reads.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("addTabIndexToMediaElements")
        generator.writeBoolean(addTabIndexToMediaElements)

        generator.writeFieldName("horizontalOverflowMathMLStrategy")
        horizontalOverflowMathMLStrategy.serialize(generator)

        generator.writeFieldName("horizontalOverflowMitigationMinFontSize")
        // Written as a floating-point number, so 16.0 round-trips through asDouble unchanged.
        generator.writeNumber(horizontalOverflowMitigationMinFontSize)

        generator.writeFieldName("horizontalOverflowTableStrategy")
        horizontalOverflowTableStrategy.serialize(generator)

        generator.writeFieldName("skipUnusedImagesInScriptedPublicationCss")
        generator.writeBoolean(skipUnusedImagesInScriptedPublicationCss)

        generator.writeFieldName("verticalOverflowMitigationStrategy")
        verticalOverflowMitigationStrategy.serialize(generator)
    }

    companion object {
        /**
         * Each absent key falls back to the same default as the constructor, so keep the two in
         * sync. A key present with JSON null is still a node, so its default is not used:
         * asBoolean gives false and asDouble gives 0.0 rather than 16.0.
         */
        fun parse(node: ObjectNode): EpubContentProcessingOptions {
            return EpubContentProcessingOptions(
                addTabIndexToMediaElements = node.get("addTabIndexToMediaElements")?.asBoolean() ?: false,
                horizontalOverflowMathMLStrategy =
                    node.get("horizontalOverflowMathMLStrategy")
                        ?.let { EpubContentOverflowStrategy.parse(it) } ?: EpubContentOverflowStrategy.SCROLL,
                horizontalOverflowMitigationMinFontSize =
                    node.get("horizontalOverflowMitigationMinFontSize")?.asDouble() ?: 16.0,
                horizontalOverflowTableStrategy =
                    node.get("horizontalOverflowTableStrategy")
                        ?.let { EpubContentOverflowStrategy.parse(it) } ?: EpubContentOverflowStrategy.SCROLL,
                skipUnusedImagesInScriptedPublicationCss =
                    node.get("skipUnusedImagesInScriptedPublicationCss")?.asBoolean() ?: false,
                verticalOverflowMitigationStrategy =
                    node.get("verticalOverflowMitigationStrategy")
                        ?.let { EpubContentOverflowStrategy.parse(it) } ?: EpubContentOverflowStrategy.SCROLL,
            )
        }
    }
}
