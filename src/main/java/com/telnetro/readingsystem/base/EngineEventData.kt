package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import java.io.IOException

/**
 * Base of the events the reading engine reports.
 *
 * @property objectType Tells which event data class the event is.
 * @property type What happened.
 */
open class EngineEventData(
    val objectType: EngineEventDataObjectType,
    val type: EngineEventDataType
) {
    /**
     * Writes fields only; the caller opens and closes the enclosing object.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("objectType")
        objectType.serialize(generator)
        generator.writeFieldName("type")
        type.serialize(generator)
    }
}
