/*
 * Builds outgoing messages that tell one annotation layer, chosen by layerId, to create, destroy,
 * refresh, restyle, show or hide its annotations. Each subclass passes its type string to the base
 * class and overrides serialize to add its own fields after the base output. serialize writes only
 * fields and never opens or closes its own object, so the caller must open the enclosing JSON
 * object before the call and close it afterwards. Nested option types follow the same rule, which
 * is why each one is wrapped in writeStartObject and writeEndObject here.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Notifications to an annotation layer of the reader view.
 */
sealed class AnnotationLayerOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Each ViewAnnotationDef becomes one object in the array, in list order. For example, defs
     * with ids 3 and 4 give
     * [{"annotationId":3,"location":{...}},{"annotationId":4,"location":{...}}], and an empty list
     * still writes viewAnnotations as [].
     */
    class CreateViewAnnotations(val layerId: Int, val viewAnnotations: List<ViewAnnotationDef>) : AnnotationLayerOutgoingNotification("IAnnotationLayerCreateViewAnnotationsNotification") {
        override fun serialize(generator: JsonGenerator) {
            // Runs before any field here, so whatever the base class writes comes first in the
            // object, ahead of layerId. Every subclass below keeps this order.
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("viewAnnotations")
            generator.writeStartArray()
            for (item in viewAnnotations) {
                generator.writeStartObject()
                // The item writes only its fields, so the object wrapper around this call is
                // required; without it the generator would get a field name inside an array.
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    /**
     * Identifies only the layer and names no annotation, unlike DestroyViewAnnotation below, which
     * adds an annotationId.
     */
    class DestroyAllViewAnnotations(val layerId: Int) : AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyAllViewAnnotationsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }
    }

    class DestroyViewAnnotation(val layerId: Int, val annotationId: Int) : AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyViewAnnotationNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("annotationId")
            generator.writeNumber(annotationId)
        }
    }

    class RefreshAnnotations(val layerId: Int) : AnnotationLayerOutgoingNotification("IAnnotationLayerRefreshAnnotationsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }
    }

    class SetDefaultViewAnnotationOptions(val layerId: Int, val options: ReaderViewAnnotationOptions?) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetDefaultViewAnnotationOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            // When options is null, the options key is left out entirely. SetViewAnnotationOptions
            // below writes an explicit null in the same case, so a receiver sees two different
            // shapes for "no options".
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }
    }

    class SetLayerOptions(val layerId: Int, val options: ReaderViewAnnotationLayerOptions) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetLayerOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }

    class SetViewAnnotationOptions(val layerId: Int, val annotationId: Int, val options: ReaderViewAnnotationOptions?) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetViewAnnotationOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("annotationId")
            generator.writeNumber(annotationId)
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            } else {
                // Writes "options":null, so the key is always present in this message.
                generator.writeNullField("options")
            }
        }
    }

    class SetVisible(val layerId: Int, val visible: Boolean) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetVisibleNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            // Written as a JSON boolean (true or false), not as a number.
            generator.writeFieldName("visible")
            generator.writeBoolean(visible)
        }
    }
}
