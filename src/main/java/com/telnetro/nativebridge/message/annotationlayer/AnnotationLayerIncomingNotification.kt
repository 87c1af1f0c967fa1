package com.telnetro.nativebridge.message.annotationlayer

import app.json.JsonStreamWriter
import app.manifest.JsonConcat
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Description: Incoming notification events from the annotation layer.
 */
public sealed class AnnotationLayerIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Being sealed, the three subclasses below are the only notification shapes. Each passes its
     * own fixed type string to NativeBridgeMessage.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator): Unit {
        // Only delegates. Each subclass calls this first and then appends its own fields.
        super.serialize(generator)
    }

    /**
     * Description: Tells that the user clicked on an annotation in the annotation layer view.
     * @property layerId: ID for the annotation layer managing all the annotations
     * @property viewAnnotationId: ID for the viewAnnotation which was clicked
     * @property clickEvent: Data for the click
     */
    public class ViewAnnotationClickEvent(
        public val layerId: Int,
        public val viewAnnotationId: Int,
        public val clickEvent: MouseEngineEventData
    ) : AnnotationLayerIncomingNotification(
        "IAnnotationLayerViewAnnotationClickEventNotification"
    ) {
        @Throws(IOException::class)
        public override fun serialize(generator: JsonGenerator): Unit {
            // The superclass fields are written first, then this class's own fields follow in the
            // same object.
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationId")
            // This helper opens an object that the writeEndObject below closes.
            // ViewAnnotationInView opens none and so has no closing call. Reordering these writes
            // would unbalance the JSON.
            JsonStreamWriter.writeNumberAndStartObject(generator, this.viewAnnotationId, "clickEvent")
            this.clickEvent.serialize(generator)
            generator.writeEndObject()
        }

        /**
         * parse is the inverse of serialize. It reads back the three fields that serialize writes.
         */
        public companion object {
            /**
             * Description: Parses a ViewAnnotationClickEvent from a JSON object.
             */
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): AnnotationLayerIncomingNotification.ViewAnnotationClickEvent {
                // Properties are checked in declaration order, so the first missing one is the one
                // named in the exception.
                val property0: JsonNode? = node["layerId"]
                if (property0 == null) {
                    throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'layerId'")
                }
                // Only a missing key throws. A present but non-numeric value, or an explicit JSON
                // null (Jackson returns a NullNode, not Kotlin null), yields 0 from asInt()
                // instead of failing.
                val parsedProperty0: Int = property0.asInt()
                val property1: JsonNode? = node["viewAnnotationId"]
                if (property1 == null) {
                    throw
                            IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'viewAnnotationId'")
                }
                val parsedProperty1: Int = property1.asInt()
                val property2: JsonNode? = node["clickEvent"]
                if (property2 == null) {
                    throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'clickEvent'")
                }
                // MouseEngineEventData.parse accepts only an ObjectNode. A string, number or array
                // here is rejected, and the offending JSON is appended to the message.
                if (property2 !is ObjectNode) {
                    throw IOException(JsonConcat.appendJson(
                        "JsonParser: Expected an object when parsing MouseEngineEventData. Actual: ", property2))
                }
                val parsedProperty2: MouseEngineEventData = MouseEngineEventData.parse(property2)
                return AnnotationLayerIncomingNotification.ViewAnnotationClickEvent(
                    parsedProperty0, parsedProperty1, parsedProperty2)
            }
        }
    }

    /**
     * Description: Tells that the user did a context menu click event (for example right click) on an annotation in the annotation layer view.
     * @property layerId: ID for the annotation layer managing all the annotations
     * @property viewAnnotationId: ID for the viewAnnotation which was clicked
     * @property contextMenuEvent: Data for the click
     */
    public class ViewAnnotationContextMenuEvent(
        public val layerId: Int,
        public val viewAnnotationId: Int,
        public val contextMenuEvent: MouseEngineEventData
    ) : AnnotationLayerIncomingNotification(
        "IAnnotationLayerViewAnnotationContextMenuEventNotification"
    ) {
        @Throws(IOException::class)
        public override fun serialize(generator: JsonGenerator): Unit {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationId")
            // This opens the contextMenuEvent object, and the writeEndObject two lines down closes
            // it. The nested data must be written between the two calls.
            JsonStreamWriter.writeNumberAndStartObject(generator, this.viewAnnotationId, "contextMenuEvent")
            this.contextMenuEvent.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * Description: Parses a ViewAnnotationContextMenuEvent from a JSON object.
             */
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent {
                val property0: JsonNode? = node["layerId"]
                if (property0 == null) {
                    throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'layerId'")
                }
                val parsedProperty0: Int = property0.asInt()
                val property1: JsonNode? = node["viewAnnotationId"]
                if (property1 == null) {
                    throw
                            IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'viewAnnotationId'")
                }
                val parsedProperty1: Int = property1.asInt()
                val property2: JsonNode? = node["contextMenuEvent"]
                if (property2 == null) {
                    throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'contextMenuEvent'")
                }
                // A non-object contextMenuEvent is rejected before MouseEngineEventData.parse, and
                // the actual value is appended to the error text.
                if (property2 !is ObjectNode) {
                    throw IOException(JsonConcat.appendJson(
                        "JsonParser: Expected an object when parsing MouseEngineEventData. Actual: ", property2))
                }
                val parsedProperty2: MouseEngineEventData = MouseEngineEventData.parse(property2)
                return AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent(
                    parsedProperty0, parsedProperty1, parsedProperty2)
            }
        }
    }

    /**
     * Description: Tells that the view of an annotation is now visible or invisible in the annotation layer view.
     * @property layerId: ID for the annotation layer managing all the annotations
     * @property viewAnnotationId: ID for the viewAnnotation which has changed visibility
     * @property inView: true if the view annotation is in view. False otherwise
     */
    public class ViewAnnotationInView(
        public val layerId: Int,
        public val viewAnnotationId: Int,
        public val inView: Boolean
    ) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationInViewNotification") {
        @Throws(IOException::class)
        public override fun serialize(generator: JsonGenerator): Unit {
            // Called first so the fields written by NativeBridgeMessage precede layerId,
            // viewAnnotationId and inView.
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(this.viewAnnotationId)
            generator.writeFieldName("inView")
            generator.writeBoolean(this.inView)
        }

        public companion object {
            /**
             * Description: Parses a ViewAnnotationInView from a JSON object.
             */
            @Throws(IOException::class)
            public fun parse(node: ObjectNode): AnnotationLayerIncomingNotification.ViewAnnotationInView {
                val property0: JsonNode? = node["layerId"]
                if (property0 == null) {
                    throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'layerId'")
                }
                val parsedProperty0: Int = property0.asInt()
                val property1: JsonNode? = node["viewAnnotationId"]
                if (property1 == null) {
                    throw
                            IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'viewAnnotationId'")
                }
                val parsedProperty1: Int = property1.asInt()
                val property2: JsonNode? = node["inView"]
                if (property2 == null) {
                    throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'inView'")
                }
                // As with the ints, a present non-boolean value or JSON null does not throw.
                // asBoolean() then returns false, so a malformed inView reads as "not in view".
                val parsedProperty2: Boolean = property2.asBoolean()
                return AnnotationLayerIncomingNotification.ViewAnnotationInView(
                    parsedProperty0, parsedProperty1, parsedProperty2)
            }
        }
    }
}
