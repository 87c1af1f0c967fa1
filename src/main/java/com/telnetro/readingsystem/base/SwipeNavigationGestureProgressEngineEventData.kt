/*
 * Carries the event payload for a swipe navigation gesture in progress and adds no fields to the
 * reader view event base. Serialization hands off to the base. Parsing rebuilds the object from
 * the 'type' key and an optional 'objectType' key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Raised while a swipe navigation gesture is in progress.
 */
class SwipeNavigationGestureProgressEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT,
    type: EngineEventDataType
) : ReaderViewEngineEventData(objectType, type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SwipeNavigationGestureProgressEngineEventData {
            // An absent 'objectType' key falls back to the swipe-progress constant, so input
            // without it still parses.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT
            val type = EngineEventDataType.parse(node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'type'"))
            return SwipeNavigationGestureProgressEngineEventData(objectType, type)
        }
    }
}
