/*
 * Carries a text with an optional direction and language and converts it to and from Jackson JSON.
 * serialize always writes all three keys, with explicit nulls when dir or lang is absent, and
 * parse treats both a missing key and a JSON null as absent, so the two round-trip.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A text with its language and base direction.
 */
data class LocalizableString(
    val dir: TextDirection?,
    val lang: String?,
    val value: String
) {
    /**
     * For example, LocalizableString(null, "nl", "x") writes "dir":null,"lang":"nl","value":"x"
     * into the object the caller has opened.
     */
    fun serialize(generator: JsonGenerator) {
        if (dir != null) {
            generator.writeFieldName("dir")
            dir.serialize(generator)
        } else {
            generator.writeNullField("dir")
        }
        if (lang != null) {
            generator.writeFieldName("lang")
            generator.writeString(lang)
        } else {
            generator.writeNullField("lang")
        }
        generator.writeFieldName("value")
        generator.writeString(value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): LocalizableString {
            // TextDirection.parse is reached only with a node that is present and not null. An
            // absent key and a JSON null both give null here.
            val dir = node.get("dir")?.takeUnless { it.isNull }?.let { TextDirection.parse(it) }
            val lang = node.get("lang")?.takeUnless { it.isNull }?.asText()
            // Only value is required. Jackson's asText turns a non-text scalar into its text form,
            // so a number 5 becomes "5".
            val value = (node.get("value") ?: throw IOException("JsonParser: Property missing when parsing LocalizableString: 'value'")).asText()
            return LocalizableString(
                dir = dir,
                lang = lang,
                value = value
            )
        }
    }
}
