package com.telnetro.readingsystem.formatadapter.pdf

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PdfReaderPublicationOptions(

    /**
     * When highlighting a user selection with a RangeSelector, text anchors (TextPositionSelector + TextQuoteSelector)
     * are always added along with all relevant data needed to construct selection ranges in the future.
     *
     * This option decides if Telnetro specific data should be added as an extension to FragmentSelectors
     * (https://www.w3.org/TR/annotation-model/#fragment-selector) for PDF documents in the
     * `refinedBy.telnetroSpecificAttributes` property of the selector. There is a performance cost associated with using
     * this option. It's not needed to regenerate highlights/selections after they've been created.
     */
    val addTelnetroSpecificFragmentSelectorData: Boolean = false,

    /**
     * When rendering a PDF, two canvases are rendered. A normal resolution version used for displaying the PDF content
     * on the screen and a high resolution version used for zoom-to-text, zoom-to-image, zoom-to-page or zoom-to-spread
     * operations. The high resolution version is rendered at 2x resolution of the normal canvas. When zooming, the
     * normal resolution canvas is replaced by the high resolution canvas. This is done so that the content remains
     * clear when zooming.
     *
     * This option is meant to reduce memory usage when rendering PDFs. If the PDF is rendered at a zoom level lower
     * than `highResScaleThreshold` the normal resolution canvas is used as both the screen and high definition version.
     * This reduces memory usage since only one canvas has to be rendered.
     *
     * Default: 1.1
     */
    val highResScaleThreshold: Double = 1.1,

    /**
     * Unlike EPUB, the `PointerMove` event for PDFs does not include a `contentLocation` property by default. Larger
     * pages can take a while to fully render, and hit testing can be slow during the initial rendering time, so this
     * property defaults to `false` to avoid performing extra work for this. Set this option to `true` to always include
     * a `contentLocation` property on `PointerMove` events.
     *
     * Default: false
     */
    val includeContentLocationInPointerMoveEvents: Boolean = false,

    /**
     * The maximum number of pixels of a rendered canvas.
     *
     * Default: 8388608
     */
    val maxCanvasPixels: Int = 8388608,

    /**
     * Options relating to the transparent text layer on PDF pages.
     */
    val textLayerOptions: PdfTextLayerOptions = PdfTextLayerOptions(),

    /**
     * Additional locator URLs for the publication.
     */
    val additionalLocatorUrls: List<String> = emptyList(),

    /**
     * Options relating to copying text to clipboard when the respective keyboard shortcut is used.
     */
    val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),

    /**
     * The default locator URL, or null if none is set.
     */
    val defaultLocatorUrl: String? = null,

    /**
     * Set to `true` if you want to disable the default context menu when users hit secondary mouse button or long-tap
     * on content in the webview. Note that the preferred way to use the reading system is in a full screen mode where
     * no browser UI is visible, but for debugging purposes it can be helpful to have the context menu enabled.
     * Defaults to `false`.
     */
    val preventDefaultContextMenu: Boolean = false,

    /**
     * Set to `true` if you want to disable built-in drag-and-drop actions for the browser. Defaults to `true`.
     */
    val preventDragAndDropActions: Boolean = true,
) {
    companion object {
        fun parse(node: ObjectNode): PdfReaderPublicationOptions {
            // Only an absent key falls back to the default. A key that is present, even as JSON
            // null, goes through Jackson's asBoolean, asInt or asDouble conversion instead. These
            // defaults repeat the constructor's, so change both together.
            return PdfReaderPublicationOptions(
                addTelnetroSpecificFragmentSelectorData = node.get("addTelnetroSpecificFragmentSelectorData")?.asBoolean() ?: false,
                highResScaleThreshold = node.get("highResScaleThreshold")?.asDouble() ?: 1.1,
                includeContentLocationInPointerMoveEvents = node.get("includeContentLocationInPointerMoveEvents")?.asBoolean() ?: false,
                maxCanvasPixels = node.get("maxCanvasPixels")?.asInt() ?: 8388608,
                textLayerOptions = node.get("textLayerOptions")?.let {
                    // Any non-object node, including an explicit JSON null, throws instead of
                    // falling back to the default text layer options.
                    if (it !is ObjectNode) {
                        throw IOException(
                            "JsonParser: Expected an object when parsing PdfTextLayerOptions. Actual: ${it}",
                        )
                    }
                    PdfTextLayerOptions.parse(it)
                } ?: PdfTextLayerOptions(),
                additionalLocatorUrls = node.get("additionalLocatorUrls")?.map { it.asText() } ?: emptyList(),
                clipboardOptions = node.get("clipboardOptions")?.let {
                    // Same rule as textLayerOptions: a non-object value, JSON null included,
                    // throws rather than using the default clipboard options.
                    if (it !is ObjectNode) {
                        throw IOException(
                            "JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: ${it}",
                        )
                    }
                    ReaderPublicationClipboardOptions.parse(it)
                } ?: ReaderPublicationClipboardOptions(),
                defaultLocatorUrl = node.get("defaultLocatorUrl")?.asText(),
                preventDefaultContextMenu = node.get("preventDefaultContextMenu")?.asBoolean() ?: false,
                preventDragAndDropActions = node.get("preventDragAndDropActions")?.asBoolean() ?: true,
            )
        }
    }

    /**
     * Writes fields only, so the caller must start and end the surrounding object. Field names
     * match the keys read by parse.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("addTelnetroSpecificFragmentSelectorData")
        generator.writeBoolean(this.addTelnetroSpecificFragmentSelectorData)
        // With the default 1.1, a page rendered at zoom 1.0 uses one canvas for both roles, while
        // zoom 1.5 gets a separate 2x canvas.
        generator.writeFieldName("highResScaleThreshold")
        generator.writeNumber(this.highResScaleThreshold)
        generator.writeFieldName("includeContentLocationInPointerMoveEvents")
        generator.writeBoolean(this.includeContentLocationInPointerMoveEvents)
        // The default of 8388608 pixels is 2^23, for example a 4096 by 2048 canvas.
        generator.writeFieldName("maxCanvasPixels")
        generator.writeNumber(this.maxCanvasPixels)
        generator.writeFieldName("textLayerOptions")
        // The nested serialize writes only fields, so the braces are written here;
        // clipboardOptions is wrapped the same way below.
        generator.writeStartObject()
        this.textLayerOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("additionalLocatorUrls")
        // An empty list is still written as an empty array, so the field is always present; item
        // order is kept.
        generator.writeStartArray()
        this.additionalLocatorUrls.forEach { item ->
            generator.writeString(item)
        }
        generator.writeEndArray()
        generator.writeFieldName("clipboardOptions")
        generator.writeStartObject()
        this.clipboardOptions.serialize(generator)
        generator.writeEndObject()
        // A null URL is omitted rather than written as JSON null; parse then finds no key and
        // restores null.
        if (this.defaultLocatorUrl != null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(this.defaultLocatorUrl)
        }
        generator.writeFieldName("preventDefaultContextMenu")
        generator.writeBoolean(this.preventDefaultContextMenu)
        generator.writeFieldName("preventDragAndDropActions")
        generator.writeBoolean(this.preventDragAndDropActions)
    }
}
