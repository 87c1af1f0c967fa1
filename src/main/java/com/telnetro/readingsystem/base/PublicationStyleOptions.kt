/*
 * Holds the reader's style settings for a publication and converts them to and from JSON with
 * Jackson. The companion parse reads each field from an ObjectNode, uses the constructor's
 * defaults when a key is absent, and hands nested objects to their own parse methods. serialize
 * writes the fields back in declaration order into an object the caller has already opened. Nested
 * types only read and write their own fields, so both directions wrap them: parse checks that each
 * is an ObjectNode, and serialize writes the start and end object tokens around them.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Length
import com.telnetro.core.base.RectMargins
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * These defaults are the same values parse uses for absent keys, so an empty JSON object parses to
 * these values.
 */
data class PublicationStyleOptions(
    val defaultFontFamily: PublicationStyleOptionsDefaultFontFamily = PublicationStyleOptionsDefaultFontFamily.SERIF,
    val disableCssAnimations: Boolean = false,
    val fontSet: PublicationStyleFontSet? = null,
    val fontSizeScaleFactor: Double = 1.0,
    val letterSpacing: Length? = null,
    val lineHeightScaleFactor: Double = 1.0,
    val pageMargins: RectMargins? = null,
    val palette: PublicationStylePalette? = null,
    val removePublicationDefinedHorizontalPageMargins: Boolean = false,
    val textAlignment: PublicationStyleTextAlignmentOptions? = null,
    val typographyResetOptions: PublicationStyleTypographyResetOptions = PublicationStyleTypographyResetOptions(),
    val wordSpacing: Length? = null,
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleOptions {
            // Only a missing key falls back to SERIF. A present value, including JSON null, goes
            // to the enum parser, which throws unless its text is one of the known names.
            val __defaultFontFamily = node.get("defaultFontFamily")?.let {
                PublicationStyleOptionsDefaultFontFamily.parse(
                    node = it,
                )
            } ?: PublicationStyleOptionsDefaultFontFamily.SERIF
            // asBoolean coerces instead of rejecting wrong types, and JSON null yields false, so
            // an explicit null and a missing key give the same result here.
            val __disableCssAnimations = node.get("disableCssAnimations")?.asBoolean() ?: false
            val __fontSet = node.get("fontSet")?.let {
                // JSON null is accepted and becomes null, the same as a missing key. Any other
                // value that is not an object throws.
                if (!it.isNull) {
                    val __objectNode = it
                    if (__objectNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSet. Actual: ${it}")
                    }

                    PublicationStyleFontSet.parse(
                        node = __objectNode,
                    )
                } else {
                    null
                }
            }
            // asDouble coerces instead of validating. A missing key gives 1.0, but JSON null gives
            // 0.0, and numeric text such as "1.5" gives 1.5. No range check is applied.
            val __fontSizeScaleFactor = node.get("fontSizeScaleFactor")?.asDouble() ?: 1.0
            val __letterSpacing = node.get("letterSpacing")?.let {
                if (!it.isNull) {
                    val __objectNode = it
                    if (__objectNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing Length. Actual: ${it}")
                    }

                    Length.parse(
                        node = __objectNode,
                    )
                } else {
                    null
                }
            }
            val __lineHeightScaleFactor = node.get("lineHeightScaleFactor")?.asDouble() ?: 1.0
            // Unlike fontSet or palette, there is no isNull branch here. A JSON null is a
            // NullNode, not an ObjectNode, so it throws, and only omitting the key yields null.
            // This matches serialize, which leaves the field out when it is null.
            val __pageMargins = node.get("pageMargins")?.let {
                val __objectNode = it
                if (__objectNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing RectMargins. Actual: ${it}")
                }

                RectMargins.parse(
                    node = __objectNode,
                )
            }
            val __palette = node.get("palette")?.let {
                if (!it.isNull) {
                    val __objectNode = it
                    if (__objectNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PublicationStylePalette. Actual: ${it}")
                    }

                    PublicationStylePalette.parse(
                        node = __objectNode,
                    )
                } else {
                    null
                }
            }
            // Uses the same coercion as disableCssAnimations: a missing key or JSON null yields
            // false.
            val __removePublicationDefinedHorizontalPageMargins =
                node.get("removePublicationDefinedHorizontalPageMargins")?.asBoolean() ?: false
            val __textAlignment = node.get("textAlignment")?.let {
                if (!it.isNull) {
                    val __objectNode = it
                    if (__objectNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing PublicationStyleTextAlignmentOptions. Actual: ${it}")
                    }

                    PublicationStyleTextAlignmentOptions.parse(
                        node = __objectNode,
                    )
                } else {
                    null
                }
            }
            // This property cannot be null. A missing key builds a fresh default instance, while
            // JSON null fails the ObjectNode check and throws.
            val __typographyResetOptions = node.get("typographyResetOptions")?.let {
                val __objectNode = it
                if (__objectNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PublicationStyleTypographyResetOptions. Actual: ${it}")
                }

                PublicationStyleTypographyResetOptions.parse(
                    node = __objectNode,
                )
            } ?: PublicationStyleTypographyResetOptions()
            // Parsed the same way as letterSpacing, so an explicit JSON null is accepted.
            val __wordSpacing = node.get("wordSpacing")?.let {
                if (!it.isNull) {
                    val __objectNode = it
                    if (__objectNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing Length. Actual: ${it}")
                    }

                    Length.parse(
                        node = __objectNode,
                    )
                } else {
                    null
                }
            }

            return PublicationStyleOptions(
                defaultFontFamily = __defaultFontFamily,
                disableCssAnimations = __disableCssAnimations,
                fontSet = __fontSet,
                fontSizeScaleFactor = __fontSizeScaleFactor,
                letterSpacing = __letterSpacing,
                lineHeightScaleFactor = __lineHeightScaleFactor,
                pageMargins = __pageMargins,
                palette = __palette,
                removePublicationDefinedHorizontalPageMargins = __removePublicationDefinedHorizontalPageMargins,
                textAlignment = __textAlignment,
                typographyResetOptions = __typographyResetOptions,
                wordSpacing = __wordSpacing,
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaultFontFamily")
        // The enum writes only a bare string value, so the field name has to be written first, as
        // done here.
        this.defaultFontFamily.serialize(
            generator = generator,
        )
        generator.writeFieldName("disableCssAnimations")
        generator.writeBoolean(this.disableCssAnimations)
        // A null optional is written as an explicit JSON null, which parse reads back as null
        // through its isNull branch.
        this.fontSet?.let {
            generator.writeFieldName("fontSet")
            generator.writeStartObject()
            it.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        } ?: run {
            generator.writeNullField("fontSet")
        }
        generator.writeFieldName("fontSizeScaleFactor")
        generator.writeNumber(this.fontSizeScaleFactor)
        this.letterSpacing?.let {
            generator.writeFieldName("letterSpacing")
            generator.writeStartObject()
            it.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        } ?: run {
            generator.writeNullField("letterSpacing")
        }
        generator.writeFieldName("lineHeightScaleFactor")
        generator.writeNumber(this.lineHeightScaleFactor)
        // This is the only nullable field that is left out rather than written as null, because
        // parse would reject an explicit null for it.
        this.pageMargins?.let {
            generator.writeFieldName("pageMargins")
            generator.writeStartObject()
            it.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        }
        this.palette?.let {
            generator.writeFieldName("palette")
            generator.writeStartObject()
            it.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        } ?: run {
            generator.writeNullField("palette")
        }
        generator.writeFieldName("removePublicationDefinedHorizontalPageMargins")
        generator.writeBoolean(this.removePublicationDefinedHorizontalPageMargins)
        this.textAlignment?.let {
            generator.writeFieldName("textAlignment")
            generator.writeStartObject()
            it.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        } ?: run {
            generator.writeNullField("textAlignment")
        }
        // Always written as an object, because this property cannot be null.
        generator.writeFieldName("typographyResetOptions")
        generator.writeStartObject()
        this.typographyResetOptions.serialize(
            generator = generator,
        )
        generator.writeEndObject()
        this.wordSpacing?.let {
            generator.writeFieldName("wordSpacing")
            generator.writeStartObject()
            it.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        } ?: run {
            generator.writeNullField("wordSpacing")
        }
    }
}
