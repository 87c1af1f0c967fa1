/*
 * Groups the pan-zoom and swipe-navigation gesture options and converts them to and from JSON.
 * Both parts default to fresh instances with their own defaults. serialize always writes both as
 * nested objects. parse accepts an absent or null part and replaces it with its default.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options of the gestures of the reader view.
 */
data class ReaderViewGestureOptions(
    val panZoom: ReaderViewPanZoomGestureOptions = ReaderViewPanZoomGestureOptions(),
    val swipeNavigation: ReaderViewSwipeNavigationGestureOptions = ReaderViewSwipeNavigationGestureOptions()
) {
    fun serialize(generator: JsonGenerator) {
        // Each child's serialize writes only fields, so this method opens and closes the nested
        // object itself.
        generator.writeFieldName("panZoom")
        generator.writeStartObject()
        panZoom.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("swipeNavigation")
        generator.writeStartObject()
        swipeNavigation.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewGestureOptions {
            // Absent or null gives a default ReaderViewPanZoomGestureOptions(). A present
            // non-object, such as true, throws an IOException.
            val panZoom = node.get("panZoom")?.takeUnless { it.isNull }?.let { ReaderViewPanZoomGestureOptions.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderViewPanZoomGestureOptions. Actual: $it")) } ?: ReaderViewPanZoomGestureOptions()
            // Uses the same rule as panZoom. For example, {} parses to two default option sets.
            val swipeNavigation = node.get("swipeNavigation")?.takeUnless { it.isNull }?.let { ReaderViewSwipeNavigationGestureOptions.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderViewSwipeNavigationGestureOptions. Actual: $it")) } ?: ReaderViewSwipeNavigationGestureOptions()
            return ReaderViewGestureOptions(
                panZoom = panZoom,
                swipeNavigation = swipeNavigation
            )
        }
    }
}
