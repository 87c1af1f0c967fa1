/*
 * Carries the details of a write to a publication storage area and converts them to and from JSON
 * through Jackson. serialize adds this class's fields after those of EngineEventData, and the
 * companion parse reads them back from an ObjectNode, throwing IOException when a property is
 * missing. Nullable fields are always written, as an explicit JSON null when empty. parse requires
 * each key to be present even when its value may be null, so output from serialize parses back
 * while input that omits a field is rejected.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

class PublicationStorageChangedEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.PUBLICATION_STORAGE_CHANGED_ENGINE_EVENT,
  /**
   * Type of the Reader Event.
   *
   */
  type: EngineEventDataType,
  /**
   * The name of the key written to the `stateStorage` or the `annotationStorage`.
   *
   */
  val key: String?,
  /**
   * The new value set to the provided key in the `stateStorage` or the `annotationStorage`.
   *
   */
  val newValue: String?,
  /**
   * The old value set to the provided key in the `stateStorage` or the `annotationStorage` before the new value was set.
   *
   */
  val oldValue: String?,
  /**
   * The index of CFIs document in the active Reading Order if a CFI inside the current spine object triggered the event.
   *
   */
  val readerDocumentIndexInSpine: Int?,
  /**
   * The url to the `defaultLocator` for the current Publication.
   *
   */
  val readerPublicationDefaultLocatorUrl: String,
  /**
   * Type of the storage area that received a set command.
   *
   */
  val storageAreaType: ReaderPublicationStorageAreaType,
) : EngineEventData(objectType, type) {
  /**
   * Writes field entries only; the caller opens and closes the surrounding object.
   */
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
    // Null values are written as explicit null fields rather than skipped, because parse rejects
    // any of these keys when it is absent.
    if (this.key != null) {
      generator.writeFieldName("key")
      generator.writeString(this.key)
    } else {
      generator.writeNullField("key")
    }

    if (this.newValue != null) {
      generator.writeFieldName("newValue")
      generator.writeString(this.newValue)
    } else {
      generator.writeNullField("newValue")
    }

    if (this.oldValue != null) {
      generator.writeFieldName("oldValue")
      generator.writeString(this.oldValue)
    } else {
      generator.writeNullField("oldValue")
    }

    if (this.readerDocumentIndexInSpine != null) {
      generator.writeFieldName("readerDocumentIndexInSpine")
      // The smart cast to Int holds because the property is a val checked just above.
      generator.writeNumber(this.readerDocumentIndexInSpine)
    } else {
      generator.writeNullField("readerDocumentIndexInSpine")
    }

    generator.writeFieldName("readerPublicationDefaultLocatorUrl")
    generator.writeString(this.readerPublicationDefaultLocatorUrl)
    generator.writeFieldName("storageAreaType")
    this.storageAreaType.serialize(generator)
  }

  companion object {
    fun parse(node: ObjectNode): PublicationStorageChangedEngineEventData {
      // A missing objectType defaults to the storage-changed constant, and it is the only property
      // allowed to be absent.
      var objectType = run {
        val propertyNode = node.get("objectType")
        if (propertyNode == null) {
          EngineEventDataObjectType.PUBLICATION_STORAGE_CHANGED_ENGINE_EVENT
        } else EngineEventDataObjectType.parse(propertyNode)
      }
      var type = run {
        val propertyNode = node.get("type")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationStorageChangedEngineEventData: 'type'")
        }
        EngineEventDataType.parse(propertyNode)
      }
      var key = run {
        val propertyNode = node.get("key")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationStorageChangedEngineEventData: 'key'")
        }
        // An explicit JSON null gives a null key. Any other node becomes text through asText, so a
        // number such as 5 would be read as the string 5.
        if (propertyNode.isNull) { null } else propertyNode.asText() as? String
      }
      var newValue = run {
        val propertyNode = node.get("newValue")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationStorageChangedEngineEventData: 'newValue'")
        }
        if (propertyNode.isNull) { null } else propertyNode.asText() as? String
      }
      var oldValue = run {
        val propertyNode = node.get("oldValue")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationStorageChangedEngineEventData: 'oldValue'")
        }
        if (propertyNode.isNull) { null } else propertyNode.asText() as? String
      }
      var readerDocumentIndexInSpine = run {
        val propertyNode = node.get("readerDocumentIndexInSpine")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationStorageChangedEngineEventData: 'readerDocumentIndexInSpine'")
        }
        // Non-null values go through asInt, which yields 0 for non-numeric text, so only a JSON
        // null maps to a null index.
        if (propertyNode.isNull) { null } else propertyNode.asInt() as? Int
      }
      // The URL is non-nullable, yet asText on a JSON null node gives the text null rather than
      // failing, so only a missing key throws.
      var readerPublicationDefaultLocatorUrl = (node.get("readerPublicationDefaultLocatorUrl")?:throw IOException("JsonParser: Property missing when parsing PublicationStorageChangedEngineEventData: 'readerPublicationDefaultLocatorUrl'")).asText() as String
      var storageAreaType = run {
        val propertyNode = node.get("storageAreaType")
        if (propertyNode == null) {
          throw IOException("JsonParser: Property missing when parsing PublicationStorageChangedEngineEventData: 'storageAreaType'")
        }
        // Parsing of the area value is left entirely to ReaderPublicationStorageAreaType, which
        // receives the raw node.
        ReaderPublicationStorageAreaType.parse(propertyNode)
      }

      return PublicationStorageChangedEngineEventData(objectType, type, key, newValue, oldValue, readerDocumentIndexInSpine, readerPublicationDefaultLocatorUrl, storageAreaType)
    }
  }
}
