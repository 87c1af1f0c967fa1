/*
 * Lists the media types this code knows, each constant holding its exact type string, and moves
 * them to and from JSON. serialize writes that string as a bare JSON string value. The companion's
 * parse turns a JSON node back into a constant by looking up its text in a map from type string to
 * constant. Unknown text throws an IOException instead of giving null, so callers get either a
 * known constant or a failure.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaType(
  val value: String,
) {
  APPLICATION_EPUB_ZIP(value = "application/epub+zip"),
  APPLICATION_HTML(value = "application/html"),
  APPLICATION_LPF_ZIP(value = "application/lpf+zip"),
  APPLICATION_NCX(value = "application/x-dtbncx+xml"),
  APPLICATION_OPF_PACKAGE(value = "application/oebps-package+xml"),
  APPLICATION_PDF(value = "application/pdf"),
  APPLICATION_SMIL(value = "application/smil+xml"),
  APPLICATION_XHTML(value = "application/xhtml+xml"),
  APPLICATION_VND_MS_OPENTYPE(value = "application/vnd.ms-opentype"),
  APPLICATION_XML(value = "application/xml"),
  APPLICATION_ZIP(value = "application/zip"),
  AUDIO_AAC(value = "audio/aac"),
  AUDIO_MPEG(value = "audio/mpeg"),
  AUDIO_MP4(value = "audio/mp4"),
  AUDIO_OGG(value = "audio/ogg"),
  AUDIO_WEBM(value = "audio/webm"),
  AUDIO_WAV(value = "audio/wav"),
  /**
   * AUDIO_WAV and AUDIO_WAVE are separate constants, so "audio/wav" and "audio/wave" each parse to
   * their own constant and serialize back unchanged.
   */
  AUDIO_WAVE(value = "audio/wave"),
  FONT_OTF(value = "font/opentype"),
  FONT_TTF(value = "font/truetype"),
  FONT_WOFF(value = "font/woff"),
  FONT_WOFF2(value = "font/woff2"),
  IMAGE_BMP(value = "image/bmp"),
  IMAGE_PNG(value = "image/png"),
  IMAGE_JPEG(value = "image/jpeg"),
  IMAGE_SVG(value = "image/svg+xml"),
  IMAGE_GIF(value = "image/gif"),
  TEXT_CSS(value = "text/css"),
  TEXT_JAVASCRIPT(value = "text/javascript"),
  TEXT_HTML(value = "text/html"),
  VIDEO_MP4(value = "video/mp4"),
  VIDEO_WEBM(value = "video/webm"),
  ;

  /**
   * Writes only the value and no field name, so the caller must already have written the name or
   * be inside an array.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    /**
     * Built on first use, with the entries listed by hand, so a new constant parses only once it
     * is added here as well.
     */
    private val valueMapper: HashMap<String, MediaType> by lazy {
      hashMapOf(
        APPLICATION_EPUB_ZIP.value to APPLICATION_EPUB_ZIP,
        APPLICATION_HTML.value to APPLICATION_HTML,
        APPLICATION_LPF_ZIP.value to APPLICATION_LPF_ZIP,
        APPLICATION_NCX.value to APPLICATION_NCX,
        APPLICATION_OPF_PACKAGE.value to APPLICATION_OPF_PACKAGE,
        APPLICATION_PDF.value to APPLICATION_PDF,
        APPLICATION_SMIL.value to APPLICATION_SMIL,
        APPLICATION_XHTML.value to APPLICATION_XHTML,
        APPLICATION_VND_MS_OPENTYPE.value to APPLICATION_VND_MS_OPENTYPE,
        APPLICATION_XML.value to APPLICATION_XML,
        APPLICATION_ZIP.value to APPLICATION_ZIP,
        AUDIO_AAC.value to AUDIO_AAC,
        AUDIO_MPEG.value to AUDIO_MPEG,
        AUDIO_MP4.value to AUDIO_MP4,
        AUDIO_OGG.value to AUDIO_OGG,
        AUDIO_WEBM.value to AUDIO_WEBM,
        AUDIO_WAV.value to AUDIO_WAV,
        AUDIO_WAVE.value to AUDIO_WAVE,
        FONT_OTF.value to FONT_OTF,
        FONT_TTF.value to FONT_TTF,
        FONT_WOFF.value to FONT_WOFF,
        FONT_WOFF2.value to FONT_WOFF2,
        IMAGE_BMP.value to IMAGE_BMP,
        IMAGE_PNG.value to IMAGE_PNG,
        IMAGE_JPEG.value to IMAGE_JPEG,
        IMAGE_SVG.value to IMAGE_SVG,
        IMAGE_GIF.value to IMAGE_GIF,
        TEXT_CSS.value to TEXT_CSS,
        TEXT_JAVASCRIPT.value to TEXT_JAVASCRIPT,
        TEXT_HTML.value to TEXT_HTML,
        VIDEO_MP4.value to VIDEO_MP4,
        VIDEO_WEBM.value to VIDEO_WEBM,
      )
    }

    /**
     * Matches the node's text exactly and with case: "image/png" works, but "IMAGE/PNG" or a
     * string with parameters throws, and the message holds the node's JSON form.
     */
    fun parse(node: JsonNode): MediaType =
      valueMapper[node.asText()]
        ?: throw IOException("JsonParser: Unexpected enum value for MediaType: '$node'")
  }
}
