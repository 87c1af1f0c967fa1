/*
 * Holds one snapshot of a reader view's state and converts it to and from Jackson JSON. serialize
 * writes the 21 properties as fields in alphabetical key order into an object the caller has
 * already opened. Absent optional values are written as explicit JSON nulls, so every key is
 * always present. parse looks up the same keys by name in an ObjectNode, requires each of them to
 * exist, and hands nested values to their own parse functions. The object brackets around nested
 * values are written here, not by the nested types, and parse expects an object at each of those
 * same places.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Each property maps to a JSON key of the same name. For nullable properties, null is encoded as a
 * JSON null rather than by leaving the key out, which is what parse requires. Being a data class,
 * equality and copy cover all 21 properties, including the two lists.
 */
data class ReaderViewStateData(
    val activeGestureType: ReaderViewGestureType?,
    val activeNavigationAction: NavigationAction?,
    val activeTransform: TransformData?,
    val allowedGestureTypes: List<ReaderViewGestureType>,
    val atEnd: Boolean,
    val atStart: Boolean,
    val canPerformGoTo: Boolean,
    val canPerformNext: Boolean,
    val canPerformPrevious: Boolean,
    val canTransform: Boolean,
    val contentSelectionEnabled: Boolean,
    val destroyed: Boolean,
    val offscreenContentRendering: Boolean,
    val pageProgressionDirection: ReaderViewPageProgressionDirection?,
    val readingPosition: SimpleLocatorData?,
    val responsiveRendererSelectionEnabled: Boolean,
    val scriptedContentDocumentEventHandlersEnabled: Boolean,
    val scrollState: ReaderViewScrollStateData?,
    val visibleContentRendering: Boolean,
    val visiblePages: List<WebClientVisiblePageData>,
    val visibleRange: SimpleLocatorData?
) {
    /**
     * Writes fields only, never the enclosing braces. The caller must call writeStartObject before
     * and writeEndObject after; otherwise Jackson rejects the first writeFieldName because no
     * object is open. Failures from the generator propagate as IOException.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // For enum-like values the field name is written first, then the value's own serialize
        // emits the value itself. writeNullField writes the name and a null in one call, so the
        // key is present either way.
        if (this.activeGestureType != null) {
            generator.writeFieldName("activeGestureType")
            this.activeGestureType.serialize(generator)
        } else {
            generator.writeNullField("activeGestureType")
        }

        if (this.activeNavigationAction != null) {
            generator.writeFieldName("activeNavigationAction")
            this.activeNavigationAction.serialize(generator)
        } else {
            generator.writeNullField("activeNavigationAction")
        }

        if (this.activeTransform != null) {
            generator.writeFieldName("activeTransform")
            // Object-typed values are wrapped here in start/end object, so TransformData.serialize
            // is expected to write only its fields, the same convention this method follows.
            generator.writeStartObject()
            this.activeTransform.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("activeTransform")
        }

        // Arrays are always written, even when empty; an empty list gives []. Gesture types are
        // written as bare values, unlike the visiblePages elements below, which each get their own
        // object.
        generator.writeFieldName("allowedGestureTypes")
        generator.writeStartArray()
        for (item in this.allowedGestureTypes) {
            item.serialize(generator)
        }
        generator.writeEndArray()

        // The boolean properties are non-nullable, so they have no null branch and are written
        // unconditionally.
        generator.writeFieldName("atEnd")
        generator.writeBoolean(this.atEnd)

        generator.writeFieldName("atStart")
        generator.writeBoolean(this.atStart)

        generator.writeFieldName("canPerformGoTo")
        generator.writeBoolean(this.canPerformGoTo)

        generator.writeFieldName("canPerformNext")
        generator.writeBoolean(this.canPerformNext)

        generator.writeFieldName("canPerformPrevious")
        generator.writeBoolean(this.canPerformPrevious)

        generator.writeFieldName("canTransform")
        generator.writeBoolean(this.canTransform)

        generator.writeFieldName("contentSelectionEnabled")
        generator.writeBoolean(this.contentSelectionEnabled)

        generator.writeFieldName("destroyed")
        generator.writeBoolean(this.destroyed)

        generator.writeFieldName("offscreenContentRendering")
        generator.writeBoolean(this.offscreenContentRendering)

        if (this.pageProgressionDirection != null) {
            generator.writeFieldName("pageProgressionDirection")
            this.pageProgressionDirection.serialize(generator)
        } else {
            generator.writeNullField("pageProgressionDirection")
        }

        // readingPosition and visibleRange share the SimpleLocatorData type and are wrapped the
        // same way.
        if (this.readingPosition != null) {
            generator.writeFieldName("readingPosition")
            generator.writeStartObject()
            this.readingPosition.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("readingPosition")
        }

        generator.writeFieldName("responsiveRendererSelectionEnabled")
        generator.writeBoolean(this.responsiveRendererSelectionEnabled)

        generator.writeFieldName("scriptedContentDocumentEventHandlersEnabled")
        generator.writeBoolean(this.scriptedContentDocumentEventHandlersEnabled)

        if (this.scrollState != null) {
            generator.writeFieldName("scrollState")
            generator.writeStartObject()
            this.scrollState.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("scrollState")
        }

        generator.writeFieldName("visibleContentRendering")
        generator.writeBoolean(this.visibleContentRendering)

        generator.writeFieldName("visiblePages")
        generator.writeStartArray()
        // Each page is wrapped in its own object, so the output looks like [{...},{...}], with the
        // page's fields written by WebClientVisiblePageData.serialize.
        for (item in this.visiblePages) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        // This is the last field; the outer object stays open for the caller to close.
        if (this.visibleRange != null) {
            generator.writeFieldName("visibleRange")
            generator.writeStartObject()
            this.visibleRange.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("visibleRange")
        }

    }

    companion object {
        /**
         * Builds an instance from an object node by reading each key by name, so the key order in
         * the input does not matter and extra keys are ignored. A missing key throws an
         * IOException that names the key, even for nullable properties, so a null must be sent
         * explicitly. The first failing property aborts the whole parse.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewStateData {
            // ObjectNode.get returns null for an absent key, which the elvis turns into the
            // exception. An explicit JSON null comes back as a NullNode rather than null, so it
            // passes this check, and isNull then maps it to a Kotlin null.
            val activeGestureTypeNode = node.get("activeGestureType") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeGestureType'")
            // Enum-like values are passed to their parse without a node-kind check; validation of
            // the node is left to that parse.
            val activeGestureType = if (activeGestureTypeNode.isNull) null else ReaderViewGestureType.parse(activeGestureTypeNode)

            val activeNavigationActionNode = node.get("activeNavigationAction") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeNavigationAction'")
            val activeNavigationAction = if (activeNavigationActionNode.isNull) null else NavigationAction.parse(activeNavigationActionNode)

            val activeTransformNode = node.get("activeTransform") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeTransform'")
            val activeTransform = if (activeTransformNode.isNull) {
                null
            } else {
                // The nested parse takes an ObjectNode, so any other non-null node fails here. For
                // example, "activeTransform": 5 throws with the offending node's text in the
                // message.
                if (activeTransformNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing TransformData. Actual: ${activeTransformNode}")
                }
                TransformData.parse(activeTransformNode)
            }

            val allowedGestureTypesNode = node.get("allowedGestureTypes") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'allowedGestureTypes'")
            // The 10 is only the initial capacity, not a limit. Iterating a JsonNode yields an
            // array's elements, an object's values, and nothing for scalars or null. So
            // "allowedGestureTypes": null gives an empty list rather than an error.
            val allowedGestureTypes = ArrayList<ReaderViewGestureType>(10)
            for (item in allowedGestureTypesNode) {
                allowedGestureTypes.add(ReaderViewGestureType.parse(item))
            }

            val atEndNode = node.get("atEnd") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atEnd'")
            // asBoolean does not check the node type. true and the string "true" give true, while
            // a JSON null or an unrecognized string gives false instead of throwing. The same
            // holds for every boolean below.
            val atEnd = atEndNode.asBoolean()

            val atStartNode = node.get("atStart") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atStart'")
            val atStart = atStartNode.asBoolean()

            val canPerformGoToNode = node.get("canPerformGoTo") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformGoTo'")
            val canPerformGoTo = canPerformGoToNode.asBoolean()

            val canPerformNextNode = node.get("canPerformNext") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformNext'")
            val canPerformNext = canPerformNextNode.asBoolean()

            val canPerformPreviousNode = node.get("canPerformPrevious") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformPrevious'")
            val canPerformPrevious = canPerformPreviousNode.asBoolean()

            val canTransformNode = node.get("canTransform") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canTransform'")
            val canTransform = canTransformNode.asBoolean()

            val contentSelectionEnabledNode = node.get("contentSelectionEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'contentSelectionEnabled'")
            val contentSelectionEnabled = contentSelectionEnabledNode.asBoolean()

            val destroyedNode = node.get("destroyed") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'destroyed'")
            val destroyed = destroyedNode.asBoolean()

            val offscreenContentRenderingNode = node.get("offscreenContentRendering") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'offscreenContentRendering'")
            val offscreenContentRendering = offscreenContentRenderingNode.asBoolean()

            val pageProgressionDirectionNode = node.get("pageProgressionDirection") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'pageProgressionDirection'")
            // A null direction is kept as null rather than replaced by a default.
            val pageProgressionDirection = if (pageProgressionDirectionNode.isNull) null else ReaderViewPageProgressionDirection.parse(pageProgressionDirectionNode)

            val readingPositionNode = node.get("readingPosition") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'readingPosition'")
            // Same pattern as activeTransform: null stays null, a non-object fails, and an object
            // goes to SimpleLocatorData.parse.
            val readingPosition = if (readingPositionNode.isNull) {
                null
            } else {
                if (readingPositionNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${readingPositionNode}")
                }
                SimpleLocatorData.parse(readingPositionNode)
            }

            val responsiveRendererSelectionEnabledNode = node.get("responsiveRendererSelectionEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'responsiveRendererSelectionEnabled'")
            val responsiveRendererSelectionEnabled = responsiveRendererSelectionEnabledNode.asBoolean()

            val scriptedContentDocumentEventHandlersEnabledNode = node.get("scriptedContentDocumentEventHandlersEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scriptedContentDocumentEventHandlersEnabled'")
            val scriptedContentDocumentEventHandlersEnabled = scriptedContentDocumentEventHandlersEnabledNode.asBoolean()

            val scrollStateNode = node.get("scrollState") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scrollState'")
            // scrollState follows the same null-or-object rule as the other nested objects.
            val scrollState = if (scrollStateNode.isNull) {
                null
            } else {
                if (scrollStateNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewScrollStateData. Actual: ${scrollStateNode}")
                }
                ReaderViewScrollStateData.parse(scrollStateNode)
            }

            val visibleContentRenderingNode = node.get("visibleContentRendering") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleContentRendering'")
            val visibleContentRendering = visibleContentRenderingNode.asBoolean()

            val visiblePagesNode = node.get("visiblePages") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visiblePages'")
            // Each element must be an object. One non-object element, such as a number in the
            // array, fails the entire parse, and no partial list is returned.
            val visiblePages = ArrayList<WebClientVisiblePageData>(10)
            for (item in visiblePagesNode) {
                if (item !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientVisiblePageData. Actual: ${item}")
                }
                visiblePages.add(WebClientVisiblePageData.parse(item))
            }

            val visibleRangeNode = node.get("visibleRange") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleRange'")
            // visibleRange uses the same locator parsing as readingPosition, so both accept the
            // same shape.
            val visibleRange = if (visibleRangeNode.isNull) {
                null
            } else {
                if (visibleRangeNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${visibleRangeNode}")
                }
                SimpleLocatorData.parse(visibleRangeNode)
            }

            // The lists built above are handed over as they are, so the new instance holds these
            // ArrayLists typed as List.
            return ReaderViewStateData(
                activeGestureType = activeGestureType,
                activeNavigationAction = activeNavigationAction,
                activeTransform = activeTransform,
                allowedGestureTypes = allowedGestureTypes,
                atEnd = atEnd,
                atStart = atStart,
                canPerformGoTo = canPerformGoTo,
                canPerformNext = canPerformNext,
                canPerformPrevious = canPerformPrevious,
                canTransform = canTransform,
                contentSelectionEnabled = contentSelectionEnabled,
                destroyed = destroyed,
                offscreenContentRendering = offscreenContentRendering,
                pageProgressionDirection = pageProgressionDirection,
                readingPosition = readingPosition,
                responsiveRendererSelectionEnabled = responsiveRendererSelectionEnabled,
                scriptedContentDocumentEventHandlersEnabled = scriptedContentDocumentEventHandlersEnabled,
                scrollState = scrollState,
                visibleContentRendering = visibleContentRendering,
                visiblePages = visiblePages,
                visibleRange = visibleRange
            )
        }
    }
}
