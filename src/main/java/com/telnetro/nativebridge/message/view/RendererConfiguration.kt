/*
 * Describes a renderer for the engine and writes it as JSON fields. The base serializer writes the
 * type string and the id, and each of the five subclasses adds its options as a nested object. The
 * type string is fixed per subclass, so a FlipBook always writes FLIP_BOOK and always carries
 * FlipBook options. No configuration is parsed back here.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import com.fasterxml.jackson.core.JsonGenerator
import java.io.IOException

/**
 * A renderer as the reading engine knows it: its kind, its id and its options.
 */
sealed class RendererConfiguration(val rendererType: String, val id: Int) {
    /**
     * Writes fields only; the caller opens and closes the enclosing object.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        // The JSON key is type even though the property is named rendererType.
        generator.writeFieldName("type")
        generator.writeString(rendererType)
        generator.writeFieldName("id")
        generator.writeNumber(id)
    }

    /**
     * A FlipBook with id 2 writes type FLIP_BOOK, id 2, then options as an object, all inside the
     * object the caller opened.
     */
    class FlipBook(id: Int, val options: FlipBookRendererOptions) : RendererConfiguration("FLIP_BOOK", id) {
        override fun serialize(generator: JsonGenerator) {
            // Calling super first puts type and id ahead of options, the same in every subclass.
            super.serialize(generator)
            generator.writeFieldName("options")
            // This start/end pair around options.serialize must stay balanced; each subclass
            // repeats the same pattern.
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }

    class SingleDocumentScroll(id: Int, val options: SingleDocumentScrollRendererOptions) : RendererConfiguration("SINGLE_DOCUMENT_SCROLL", id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }

    class SinglePageSwipe(id: Int, val options: SinglePageSwipeRendererOptions) : RendererConfiguration("SINGLE_PAGE_SWIPE", id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }

    class SpreadSwipe(id: Int, val options: SpreadSwipeRendererOptions) : RendererConfiguration("SPREAD_SWIPE", id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Like the others, differs only in its type string and its options class.
     */
    class Stack(id: Int, val options: StackRendererOptions) : RendererConfiguration("STACK", id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }
}
