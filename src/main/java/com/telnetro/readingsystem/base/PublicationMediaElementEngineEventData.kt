/*
 * Converts a media-element engine event between object form and JSON through Jackson: serialize
 * writes it out and the companion parse reads it back. serialize adds this class's fields after
 * the parent's fields. parse rebuilds every field from an ObjectNode and throws IOException when a
 * property is missing or has the wrong shape. Both sides treat mediaResource and target as nested
 * JSON objects, and parse picks the concrete target class from the target's own objectType.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

class PublicationMediaElementEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT,
  /**
   * Type of the Reader Event.
   *
   */
  type: EngineEventDataType,
  /**
   * The current time in the media resource, expressed in milliseconds.
   *
   */
  val currentTimeMs: Int,
  /**
   * The duration of the media resource, expressed in milliseconds.
   *
   */
  val durationMs: Int,
  /**
   * The details of the media resource linked with the media element.
   *
   */
  val mediaResource: EngineEventMediaResourceData,
  /**
   * A target object describing the target of the associated event.
   *
   */
  val target: EngineEventTargetData,
) : ReaderViewEngineEventData(objectType, type) {
  /**
   * Writes field entries only, so the caller must already have opened the enclosing JSON object
   * and must close it afterwards.
   */
  override fun serialize(generator: JsonGenerator) {
    // Parent fields come first. The nested serializers below also write only fields, which is why
    // each one is wrapped in start-object and end-object calls here.
    super.serialize(generator)
    generator.writeFieldName("currentTimeMs")
    generator.writeNumber(this.currentTimeMs)
    generator.writeFieldName("durationMs")
    generator.writeNumber(this.durationMs)
    generator.writeFieldName("mediaResource")
    generator.writeStartObject()
    this.mediaResource.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("target")
    generator.writeStartObject()
    this.target.serialize(generator)
    generator.writeEndObject()
  }

  companion object {
    fun parse(node: ObjectNode): PublicationMediaElementEngineEventData {
      // A missing objectType falls back to the media-element constant, matching the constructor
      // default. Every other property is required.
      var objectType = run {
        val propertyNode = node.get("objectType")
        if (propertyNode == null) {
          EngineEventDataObjectType.PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT
        } else EngineEventDataObjectType.parse(propertyNode)
      }
      var type = run {
        val propertyNode = node.get("type")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'type'")
        }
        EngineEventDataType.parse(propertyNode)
      }
      // Jackson's asInt returns 0 for a JSON null or non-numeric text, so only an absent key is
      // rejected here.
      var currentTimeMs = (node.get("currentTimeMs")?:throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'currentTimeMs'")).asInt() as Int
      var durationMs = (node.get("durationMs")?:throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'durationMs'")).asInt() as Int
      var mediaResource = run {
        val propertyNode = node.get("mediaResource")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'mediaResource'")
        }
        if (propertyNode is ObjectNode) {
          EngineEventMediaResourceData.parse(propertyNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: " + propertyNode)
        }
      }
      var target = run {
        val propertyNode = node.get("target")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'target'")
        }
        if (propertyNode is ObjectNode) {
          // The target's own objectType picks the subclass, and with no objectType the plain
          // target is assumed. A target whose objectType is SYNC_MEDIA_SEGMENT_TARGET becomes a
          // SyncMediaSegmentTargetData, stored through the EngineEventTargetData-typed field.
          val subtype = propertyNode.get("objectType")?.asText() ?: "ENGINE_EVENT_TARGET"
          when (subtype) {
            "ENGINE_EVENT_TARGET" -> {
              EngineEventTargetData.parse(propertyNode)
            }
            "SYNC_MEDIA_SEGMENT_TARGET" -> {
              SyncMediaSegmentTargetData.parse(propertyNode)
            }
            else -> {
              throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '" + subtype + "'")
            }
          }
        } else {
          throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: " + propertyNode)
        }
      }

      return PublicationMediaElementEngineEventData(objectType, type, currentTimeMs, durationMs, mediaResource, target)
    }
  }
}
