/*
 * Converts view response messages between Jackson JSON trees and typed objects, with one nested
 * subclass per response kind, each giving a fixed type string to NativeBridgeMessage. Reading goes
 * through each subclass's companion parse(ObjectNode), which checks that required fields are
 * present and hands nested objects to the data types' own parse. Writing goes through serialize,
 * which calls the base serialize first and then appends that class's fields. Most kinds carry
 * nothing beyond their type. ScrollBy carries one boolean, and four kinds each carry one nested
 * object.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Being sealed, every response is one of the nested classes below, so a when over this type can be
 * exhaustive. The type string passed up is the only per-class data for the payload-free kinds.
 */
sealed class ViewIncomingResponse(type: String) : NativeBridgeMessage(type) {

    class FocusOnReadingPosition(): ViewIncomingResponse("IViewFocusOnReadingPositionResponse") {

        companion object {
            /**
             * The node is ignored, so any object, even one with unexpected fields, yields a new
             * instance, and parsing a payload-free response cannot fail here.
             */
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                return FocusOnReadingPosition()
            }
        }

        /**
         * Adds nothing after the base output, so the result holds only what
         * NativeBridgeMessage.serialize writes.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    /**
     * Like FocusOnReadingPosition, the zoom responses below have no fields and differ only in
     * their type strings.
     */
    class ZoomToPublicationViewportPosition(): ViewIncomingResponse("IViewZoomToPublicationViewportPositionResponse") {

        companion object {
            fun parse(node: ObjectNode): ZoomToPublicationViewportPosition {
                return ZoomToPublicationViewportPosition()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class ZoomToPublicationViewportRect(): ViewIncomingResponse("IViewZoomToPublicationViewportRectResponse") {

        companion object {
            fun parse(node: ObjectNode): ZoomToPublicationViewportRect {
                return ZoomToPublicationViewportRect()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class ZoomToClientPosition(): ViewIncomingResponse("IViewZoomToClientPositionResponse") {

        companion object {
            fun parse(node: ObjectNode): ZoomToClientPosition {
                return ZoomToClientPosition()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class ZoomToClientRect(): ViewIncomingResponse("IViewZoomToClientRectResponse") {

        companion object {
            fun parse(node: ObjectNode): ZoomToClientRect {
                return ZoomToClientRect()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class ZoomToEventPosition(): ViewIncomingResponse("IViewZoomToEventPositionResponse") {

        companion object {
            fun parse(node: ObjectNode): ZoomToEventPosition {
                return ZoomToEventPosition()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class FetchLocatorFromPageIndex(val locator: SimpleLocatorData): ViewIncomingResponse("IViewFetchLocatorFromPageIndexResponse") {

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                // get returns Kotlin null only when the key is absent. An explicit JSON null is a
                // NullNode and passes this check, then fails the object cast on the next line.
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'locator'")
                // as? turns arrays, strings, numbers and NullNode into null, so any non-object
                // value raises IOException showing the offending node.
                val locator = SimpleLocatorData.parse(locatorNode as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode"))

                return FetchLocatorFromPageIndex(locator)
            }
        }

        /**
         * Writes no braces of its own: the caller must already have opened the enclosing object,
         * and the base fields come before "locator".
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator")
            // The nested serialize is wrapped in these start and end calls, so it is expected to
            // write only field pairs inside the braces opened here.
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * GotoStart, Goto and SetContentSelection below are payload-free, like the zoom responses.
     */
    class GotoStart(): ViewIncomingResponse("IViewGotoStartResponse") {

        companion object {
            fun parse(node: ObjectNode): GotoStart {
                return GotoStart()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class Goto(): ViewIncomingResponse("IViewGotoResponse") {

        companion object {
            fun parse(node: ObjectNode): Goto {
                return Goto()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class SetContentSelection(): ViewIncomingResponse("IViewSetContentSelectionResponse") {

        companion object {
            fun parse(node: ObjectNode): SetContentSelection {
                return SetContentSelection()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    /**
     * The only response here whose payload is a scalar: didScroll is written as a JSON boolean
     * rather than a nested object.
     */
    class ScrollBy(val didScroll: Boolean): ViewIncomingResponse("IViewScrollByResponse") {

        companion object {
            fun parse(node: ObjectNode): ScrollBy {
                val didScrollNode = node.get("didScroll") ?: throw IOException("JsonParser: Property missing when parsing ScrollBy: 'didScroll'")
                // asBoolean converts rather than rejects, so a present but non-boolean value does
                // not throw. For example, "didScroll": "yes" or "didScroll": null parses as false.
                val didScroll = didScrollNode.asBoolean()

                return ScrollBy(didScroll)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("didScroll")
            // Follows the base fields directly, so the message object must still be open when this
            // runs.
            generator.writeBoolean(didScroll)
        }
    }

    class FetchRectsForVisibleContent(val result: VisibleContentRectsResultData): ViewIncomingResponse("IViewFetchRectsForVisibleContentResponse") {

        companion object {
            fun parse(node: ObjectNode): FetchRectsForVisibleContent {
                // Uses the same missing-key and non-object checks as the locator responses. The
                // inner fields are left to VisibleContentRectsResultData.parse.
                val resultNode = node.get("result") ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'result'")
                val result = VisibleContentRectsResultData.parse(resultNode as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing VisibleContentRectsResultData. Actual: $resultNode"))

                return FetchRectsForVisibleContent(result)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            // Same bracketing as for locator: the result's own serialize writes only its fields.
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchPositionFromLocator(val position: PageProgressionTimelinePositionData): ViewIncomingResponse("IViewFetchPositionFromLocatorResponse") {

        companion object {
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                val positionNode = node.get("position") ?: throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'position'")
                // A missing key, an explicit null or a non-object value all end in IOException
                // before PageProgressionTimelinePositionData.parse runs.
                val position = PageProgressionTimelinePositionData.parse(positionNode as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $positionNode"))

                return FetchPositionFromLocator(position)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("position")
            generator.writeStartObject()
            position.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Has the same shape as FetchLocatorFromPageIndex, with the same "locator" key and data type.
     * Only the type string tells the two apart.
     */
    class FetchLocatorFromPosition(val locator: SimpleLocatorData): ViewIncomingResponse("IViewFetchLocatorFromPositionResponse") {

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'locator'")
                val locator = SimpleLocatorData.parse(locatorNode as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode"))

                return FetchLocatorFromPosition(locator)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Next and Previous carry no result. Their parse ignores the node, as for the other empty
     * responses.
     */
    class Next(): ViewIncomingResponse("IViewNextResponse") {

        companion object {
            fun parse(node: ObjectNode): Next {
                return Next()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class Previous(): ViewIncomingResponse("IViewPreviousResponse") {

        companion object {
            fun parse(node: ObjectNode): Previous {
                return Previous()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    /**
     * The transform responses below carry no fields either, so parse and serialize only create the
     * instance and delegate to the base.
     */
    class ApplyTransform(): ViewIncomingResponse("IViewApplyTransformResponse") {

        companion object {
            fun parse(node: ObjectNode): ApplyTransform {
                return ApplyTransform()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class RemoveActiveTransform(): ViewIncomingResponse("IViewRemoveActiveTransformResponse") {

        companion object {
            fun parse(node: ObjectNode): RemoveActiveTransform {
                return RemoveActiveTransform()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    /**
     * RemoveRenderer, the last kind, also has no fields. Its serialize emits only the base output.
     */
    class RemoveRenderer(): ViewIncomingResponse("IViewRemoveRendererResponse") {

        companion object {
            fun parse(node: ObjectNode): RemoveRenderer {
                return RemoveRenderer()
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

}
