/*
 * Holds the settings for an EPUB reading session and converts them to and from JSON with Jackson.
 * serialize streams each property as a named field into an object the caller has already opened,
 * and hands each nested option type its own pair of braces before calling that type's serialize.
 * parse rebuilds an instance from an ObjectNode by looking up the same key names that serialize
 * writes. Each absent key falls back to the constructor default. A nested value that is present
 * but not a JSON object makes parse throw IOException.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * @param clipboardOptions Options related to clipboard usage in the reader publication. @see [ReaderPublicationClipboardOptions] Default: [ReaderPublicationClipboardOptions].
 * @param defaultLocatorUrl The default locator URL used for the reading session. Default: null
 * @param preventDefaultContextMenu Override the reading system default context menu. Default: false
 * @param preventDragAndDropActions Prevent drag and drop of resources in the reading system. Default: true.
 */
data class EpubReaderPublicationOptions(
    val allowAudioElementAutoplay: Boolean = true,
    val allowDocumentScripting: Boolean = true,
    val allowVideoElementAutoplay: Boolean = true,
    val contentBlockOptions: EpubContentBlockOptions = EpubContentBlockOptions(),
    val contentProcessingOptions: EpubContentProcessingOptions = EpubContentProcessingOptions(),
    val customPublicationCss: EpubReaderPublicationCustomCssOptions = EpubReaderPublicationCustomCssOptions(),
    val documentSectioningOptions: EpubDocumentSectioningOptions = EpubDocumentSectioningOptions(),
    val elementWhitelistOptions: EpubElementWhitelistOptions = EpubElementWhitelistOptions(),
    val enableMediaStreaming: Boolean = false,
    val fixedLayoutStyleOptions: EpubFixedLayoutStyleOptions = EpubFixedLayoutStyleOptions(),
    val includeContentLocationInPointerMoveEvents: Boolean = false,
    val mediaOverlayOptions: EpubMediaOverlayOptions = EpubMediaOverlayOptions(),
    val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithm = EpubPageCountEstimationAlgorithm.FileSize,
    val preventDefaultContextMenuOnMediaElements: Boolean = false,
    val reflowOptions: EpubReflowOptions = EpubReflowOptions(),
    val remoteResourcesNonScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
    val remoteResourcesScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
    val textSplitOptions: EpubTextNodeSplitOptions = EpubTextNodeSplitOptions(),
    val additionalLocatorUrls: List<String> = listOf(),
    val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),
    val defaultLocatorUrl: String? = null,
    val preventDefaultContextMenu: Boolean = false,
    val preventDragAndDropActions: Boolean = true
) {
    // Writes only name/value pairs and never its own braces, so it must be called between
    // writeStartObject and writeEndObject on the caller's generator. Jackson rejects a field name
    // written outside an object with a JsonGenerationException, which is an IOException. Fields go
    // out in constructor order, and any IOException from the generator or from a nested serialize
    // propagates unchanged.
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Booleans are written as JSON literals, so the defaults produce
        // "allowAudioElementAutoplay": true.
        generator.writeFieldName("allowAudioElementAutoplay")
        generator.writeBoolean(allowAudioElementAutoplay)
        generator.writeFieldName("allowDocumentScripting")
        generator.writeBoolean(allowDocumentScripting)
        generator.writeFieldName("allowVideoElementAutoplay")
        generator.writeBoolean(allowVideoElementAutoplay)
        generator.writeFieldName("contentBlockOptions")
        // The nested serialize follows the same convention as this method and writes only fields,
        // so the braces have to come from here. Dropping writeStartObject would leave the field
        // name without a value, and dropping writeEndObject would leave the output unbalanced. run
        // only groups the three calls.
        run {
            generator.writeStartObject()
            contentBlockOptions.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("contentProcessingOptions")
        run {
            generator.writeStartObject()
            contentProcessingOptions.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("customPublicationCss")
        run {
            generator.writeStartObject()
            customPublicationCss.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("documentSectioningOptions")
        run {
            generator.writeStartObject()
            documentSectioningOptions.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("elementWhitelistOptions")
        run {
            generator.writeStartObject()
            elementWhitelistOptions.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("enableMediaStreaming")
        generator.writeBoolean(enableMediaStreaming)
        generator.writeFieldName("fixedLayoutStyleOptions")
        run {
            generator.writeStartObject()
            fixedLayoutStyleOptions.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("includeContentLocationInPointerMoveEvents")
        generator.writeBoolean(includeContentLocationInPointerMoveEvents)
        generator.writeFieldName("mediaOverlayOptions")
        run {
            generator.writeStartObject()
            mediaOverlayOptions.serialize(generator)
            generator.writeEndObject()
        }
        // Written as an object like the other nested options. parse can only read it back if that
        // object carries a "type" key whose value is CHARACTERS or FILE_SIZE.
        generator.writeFieldName("pageCountEstimationAlgorithm")
        run {
            generator.writeStartObject()
            pageCountEstimationAlgorithm.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("preventDefaultContextMenuOnMediaElements")
        generator.writeBoolean(preventDefaultContextMenuOnMediaElements)
        generator.writeFieldName("reflowOptions")
        run {
            generator.writeStartObject()
            reflowOptions.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("remoteResourcesNonScriptedDocumentsOptions")
        run {
            generator.writeStartObject()
            remoteResourcesNonScriptedDocumentsOptions.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("remoteResourcesScriptedDocumentsOptions")
        run {
            generator.writeStartObject()
            remoteResourcesScriptedDocumentsOptions.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("textSplitOptions")
        run {
            generator.writeStartObject()
            textSplitOptions.serialize(generator)
            generator.writeEndObject()
        }
        // Always written as an array, even when empty: listOf() becomes [] and listOf("a", "b")
        // becomes ["a","b"].
        generator.writeFieldName("additionalLocatorUrls")
        run {
            generator.writeStartArray()
            for (item in additionalLocatorUrls) {
                generator.writeString(item)
            }
            generator.writeEndArray()
        }
        generator.writeFieldName("clipboardOptions")
        run {
            generator.writeStartObject()
            clipboardOptions.serialize(generator)
            generator.writeEndObject()
        }
        // When null, both the name and the value are left out rather than writing JSON null. parse
        // maps a missing key back to null, so either state reads back the same.
        if (defaultLocatorUrl != null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(defaultLocatorUrl)
        }
        generator.writeFieldName("preventDefaultContextMenu")
        generator.writeBoolean(preventDefaultContextMenu)
        generator.writeFieldName("preventDragAndDropActions")
        generator.writeBoolean(preventDragAndDropActions)
    }

    companion object {
        /**
         * Looks up each key on its own, so key order in node does not matter and keys not named
         * here are ignored. Absent keys take the same defaults as the constructor. Throws
         * IOException when a nested option is present but is not an object, or when a nested parse
         * or subtype check throws.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubReaderPublicationOptions {
            // A present key goes through Jackson's asBoolean. JSON true gives true, the string
            // "true" gives true, a nonzero number gives true, and JSON null or most other values
            // give false. Only a missing key yields the default true.
            val allowAudioElementAutoplay = node.get("allowAudioElementAutoplay")?.let { it.asBoolean() } ?: true
            val allowDocumentScripting = node.get("allowDocumentScripting")?.let { it.asBoolean() } ?: true
            val allowVideoElementAutoplay = node.get("allowVideoElementAutoplay")?.let { it.asBoolean() } ?: true
            // Pattern used by every nested option. A missing key gives a default instance, and an
            // object is handed to the nested parse. Anything else throws with the node's text in
            // the message. Jackson returns a NullNode for an explicit JSON null, and that is not
            // an ObjectNode, so "contentBlockOptions": null throws rather than defaulting.
            val contentBlockOptions = node.get("contentBlockOptions")?.let {
                if (it is ObjectNode)
                    EpubContentBlockOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubContentBlockOptions. Actual: $it")
            } ?: EpubContentBlockOptions()
            val contentProcessingOptions = node.get("contentProcessingOptions")?.let {
                if (it is ObjectNode)
                    EpubContentProcessingOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubContentProcessingOptions. Actual: $it")
            } ?: EpubContentProcessingOptions()
            val customPublicationCss = node.get("customPublicationCss")?.let {
                if (it is ObjectNode)
                    EpubReaderPublicationCustomCssOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationCustomCssOptions. Actual: $it")
            } ?: EpubReaderPublicationCustomCssOptions()
            val documentSectioningOptions = node.get("documentSectioningOptions")?.let {
                if (it is ObjectNode)
                    EpubDocumentSectioningOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubDocumentSectioningOptions. Actual: $it")
            } ?: EpubDocumentSectioningOptions()
            val elementWhitelistOptions = node.get("elementWhitelistOptions")?.let {
                if (it is ObjectNode)
                    EpubElementWhitelistOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubElementWhitelistOptions. Actual: $it")
            } ?: EpubElementWhitelistOptions()
            // Defaults to false when absent, unlike the three autoplay and scripting flags above,
            // which default to true.
            val enableMediaStreaming = node.get("enableMediaStreaming")?.let { it.asBoolean() } ?: false
            val fixedLayoutStyleOptions = node.get("fixedLayoutStyleOptions")?.let {
                if (it is ObjectNode)
                    EpubFixedLayoutStyleOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubFixedLayoutStyleOptions. Actual: $it")
            } ?: EpubFixedLayoutStyleOptions()
            val includeContentLocationInPointerMoveEvents =
                node.get("includeContentLocationInPointerMoveEvents")?.let { it.asBoolean() } ?: false
            val mediaOverlayOptions = node.get("mediaOverlayOptions")?.let {
                if (it is ObjectNode)
                    EpubMediaOverlayOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubMediaOverlayOptions. Actual: $it")
            } ?: EpubMediaOverlayOptions()
            // An absent key gives EpubPageCountEstimationAlgorithm.FileSize, matching the
            // constructor default. A present value must be an object, and its "type" key picks the
            // subtype.
            val pageCountEstimationAlgorithm = node.get("pageCountEstimationAlgorithm")?.let {
                if (it is ObjectNode) {
                    // The object must contain "type"; otherwise an IOException is thrown. The match
                    // is exact and case-sensitive, so "characters" is rejected as an unknown subtype.
                    val subType = it.get("type")?.asText()
                        ?: throw IOException("JsonParser: Missing subtype value when parsing EpubPageCountEstimationAlgorithm")
                    // The subtype's parse receives the whole object, "type" key included, so it
                    // can read any further fields that sit beside the discriminator.
                    when (subType) {
                        "CHARACTERS" -> EpubPageCountEstimationAlgorithm.Character.parse(it)
                        "FILE_SIZE" -> EpubPageCountEstimationAlgorithm.FileSize.parse(it)
                        else -> throw IOException("JsonParser: Unknown subtype value when parsing EpubPageCountEstimationAlgorithm: '$subType'")
                    }
                } else
                    throw IOException("JsonParser: Expected an object when parsing EpubPageCountEstimationAlgorithm. Actual: $it")
            } ?: EpubPageCountEstimationAlgorithm.FileSize
            val preventDefaultContextMenuOnMediaElements =
                node.get("preventDefaultContextMenuOnMediaElements")?.let { it.asBoolean() } ?: false
            val reflowOptions = node.get("reflowOptions")?.let {
                if (it is ObjectNode)
                    EpubReflowOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubReflowOptions. Actual: $it")
            } ?: EpubReflowOptions()
            // Both remote resource settings share the type EpubRemoteResourceOptions and the same
            // error text. A failure message therefore does not say whether the non-scripted or the
            // scripted key was malformed.
            val remoteResourcesNonScriptedDocumentsOptions = node.get("remoteResourcesNonScriptedDocumentsOptions")?.let {
                if (it is ObjectNode)
                    EpubRemoteResourceOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $it")
            } ?: EpubRemoteResourceOptions()
            // Parsed independently of the non-scripted settings above, so the two can differ even
            // though they share a type.
            val remoteResourcesScriptedDocumentsOptions = node.get("remoteResourcesScriptedDocumentsOptions")?.let {
                if (it is ObjectNode)
                    EpubRemoteResourceOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $it")
            } ?: EpubRemoteResourceOptions()
            val textSplitOptions = node.get("textSplitOptions")?.let {
                if (it is ObjectNode)
                    EpubTextNodeSplitOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing EpubTextNodeSplitOptions. Actual: $it")
            } ?: EpubTextNodeSplitOptions()
            // No shape check is made here, unlike the nested objects. map walks the node's
            // children. For an array it takes each element's asText, so ["a", 1] becomes ["a",
            // "1"]. A scalar or JSON null has no children and gives an empty list. An object
            // yields the text of its values.
            val additionalLocatorUrls = node.get("additionalLocatorUrls")?.map { it.asText() } ?: listOf()
            val clipboardOptions = node.get("clipboardOptions")?.let {
                if (it is ObjectNode)
                    ReaderPublicationClipboardOptions.parse(it)
                else
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: $it")
            } ?: ReaderPublicationClipboardOptions()
            // takeUnless turns an explicit JSON null into Kotlin null, which matches both an
            // absent key and serialize leaving out a null URL. Without it, asText on a NullNode
            // would return the four-letter string "null".
            val defaultLocatorUrl = node.get("defaultLocatorUrl")?.takeUnless { it.isNull }?.let { it.asText() } ?: null
            // Defaults to false when absent, the same as the constructor, and follows the
            // asBoolean rules described for the first boolean.
            val preventDefaultContextMenu = node.get("preventDefaultContextMenu")?.let { it.asBoolean() } ?: false
            // Defaults to true when absent, matching the constructor. An explicit JSON null still
            // reads as false through asBoolean.
            val preventDragAndDropActions = node.get("preventDragAndDropActions")?.let { it.asBoolean() } ?: true
            // Named arguments tie each local to its parameter by name. Reordering the constructor
            // cannot swap values of the same type, such as the many booleans or the two
            // EpubRemoteResourceOptions.
            return EpubReaderPublicationOptions(
                allowAudioElementAutoplay = allowAudioElementAutoplay,
                allowDocumentScripting = allowDocumentScripting,
                allowVideoElementAutoplay = allowVideoElementAutoplay,
                contentBlockOptions = contentBlockOptions,
                contentProcessingOptions = contentProcessingOptions,
                customPublicationCss = customPublicationCss,
                documentSectioningOptions = documentSectioningOptions,
                elementWhitelistOptions = elementWhitelistOptions,
                enableMediaStreaming = enableMediaStreaming,
                fixedLayoutStyleOptions = fixedLayoutStyleOptions,
                includeContentLocationInPointerMoveEvents = includeContentLocationInPointerMoveEvents,
                mediaOverlayOptions = mediaOverlayOptions,
                pageCountEstimationAlgorithm = pageCountEstimationAlgorithm,
                preventDefaultContextMenuOnMediaElements = preventDefaultContextMenuOnMediaElements,
                reflowOptions = reflowOptions,
                remoteResourcesNonScriptedDocumentsOptions = remoteResourcesNonScriptedDocumentsOptions,
                remoteResourcesScriptedDocumentsOptions = remoteResourcesScriptedDocumentsOptions,
                textSplitOptions = textSplitOptions,
                additionalLocatorUrls = additionalLocatorUrls,
                clipboardOptions = clipboardOptions,
                defaultLocatorUrl = defaultLocatorUrl,
                preventDefaultContextMenu = preventDefaultContextMenu,
                preventDragAndDropActions = preventDragAndDropActions
            )
        }
    }
}
