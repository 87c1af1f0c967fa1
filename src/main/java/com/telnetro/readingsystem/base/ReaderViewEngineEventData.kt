/*
 * Forms the base of the reader view's event data and parses the type and object type shared by
 * every reader view event. The subclasses extend its serialize output with their own fields. Their
 * parse methods repeat these same two reads with their own default object type.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Base of the events raised by a [ReaderView].
 */
open class ReaderViewEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT,
    type: EngineEventDataType
) : EngineEventData(objectType, type) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewEngineEventData {
            // Used only when objectType is absent. A present node is always parsed and may throw.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) }
                ?: EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT
            // Required in every reader view event, and a missing type throws an IOException.
            val type = EngineEventDataType.parse(node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderViewEngineEventData: 'type'"))
            return ReaderViewEngineEventData(objectType, type)
        }
    }
}
