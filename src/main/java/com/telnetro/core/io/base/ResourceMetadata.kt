package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Represents metadata for a resource that is accessed by a URL.
 */
data class ResourceMetadata(
  /**
   * Indicates if the server hosting the resource can support reading a specific byte range of the resource.
   */
  val acceptsRanges: Boolean? = null,
  /**
   * The media type of the resource if the type has been retrieved.
   */
  val mediaType: String? = null,
  /**
   * The path of the resource, relative to the base URL.
   */
  val pathRelativeToBaseUrl: String? = null,
  /**
   * The total byte size of the resource, if retrieved.
   */
  val size: Long? = null,
  /**
   * The URL to the resource.
   */
  val url: String,
) {
  /**
   * Writes fields only, so the caller opens and closes the enclosing object. A null optional field
   * is left out rather than written as JSON null, so parse reads it back as null. The url field is
   * always written.
   */
  fun serialize(generator: JsonGenerator) {
    if (acceptsRanges != null) {
      generator.writeFieldName("acceptsRanges")
      generator.writeBoolean(acceptsRanges)
    }

    if (mediaType != null) {
      generator.writeFieldName("mediaType")
      generator.writeString(mediaType)
    }

    if (pathRelativeToBaseUrl != null) {
      generator.writeFieldName("pathRelativeToBaseUrl")
      generator.writeString(pathRelativeToBaseUrl)
    }

    if (size != null) {
      generator.writeFieldName("size")
      generator.writeNumber(size)
    }

    generator.writeFieldName("url")
    generator.writeString(url)
  }

  companion object {
    fun parse(node: ObjectNode): ResourceMetadata {
      var acceptsRanges: Boolean? = null
      var mediaType: String? = null
      var pathRelativeToBaseUrl: String? = null
      var size: Long? = null
      val url: String

      // Only an absent key leaves an optional field null. Jackson coerces a present value of
      // another type instead of rejecting it, so malformed optional values do not throw here.
      run {
        val acceptsRangesProperty =
          node.get("acceptsRanges")
            ?.asBoolean()

        if (acceptsRangesProperty != null) {
          acceptsRanges = acceptsRangesProperty
        }
      }

      run {
        val mediaTypeProperty =
          node.get("mediaType")
            ?.asText()

        if (mediaTypeProperty != null) {
          mediaType = mediaTypeProperty
        }
      }

      run {
        val pathRelativeToBaseUrlProperty =
          node.get("pathRelativeToBaseUrl")
            ?.asText()

        if (pathRelativeToBaseUrlProperty != null) {
          pathRelativeToBaseUrl = pathRelativeToBaseUrlProperty
        }
      }

      // The size is read as a Long, so byte sizes beyond the Int range are kept intact.
      run {
        val sizeProperty =
          node.get("size")
            ?.asLong()

        if (sizeProperty != null) {
          size = sizeProperty
        }
      }

      // url is the only required property, and its absence throws IOException. Its value is not
      // checked to be a well-formed URL.
      url =
        node.get("url")
          ?.let { property ->
            property.asText()
          } ?: throw IOException("JsonParser: Property missing when parsing ResourceMetadata: 'url'")

      return ResourceMetadata(
        acceptsRanges = acceptsRanges,
        mediaType = mediaType,
        pathRelativeToBaseUrl = pathRelativeToBaseUrl,
        size = size,
        url = url,
      )
    }
  }
}
