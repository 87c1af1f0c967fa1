/*
 * Converts the manifest property named in a validation error to and from its JSON string with
 * Jackson. serialize writes the constant's value, and parse maps a node's text back to that
 * constant, so the two round-trip every listed constant.
 */
package com.telnetro.core.publication.wp

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class WpManifestValidationErrorProperty(val value: String) {
	ABRIDGED("abridged"),
	ACCESS_MODE("accessMode"),
	ACCESS_MODE_SUFFICIENT("accessModeSufficient"),
	ACCESSIBILITY_FEATURE("accessibilityFeature"),
	ACCESSIBILITY_HAZARD("accessibilityHazard"),
	ACCESSIBILITY_SUMMARY("accessibilitySummary"),
	ARTIST("artist"),
	AUTHOR("author"),
	COLORIST("colorist"),
	CONFORMS_TO("conformsTo"),
	CONTRIBUTOR("contributor"),
	CREATOR("creator"),
	DATE_MODIFIED("dateModified"),
	DATE_PUBLISHED("datePublished"),
	DIRECTION("direction"),
	DURATION("duration"),
	EDITOR("editor"),
	ID("id"),
	ILLUSTRATOR("illustrator"),
	IN_LANGUAGE("inLanguage"),
	INKER("inker"),
	LETTERER("letterer"),
	LINKS("links"),
	NAME("name"),
	PENCILER("penciler"),
	PUBLISHER("publisher"),
	READ_BY("readBy"),
	READING_ORDER("readingOrder"),
	READING_PROGRESSION("readingProgression"),
	RESOURCES("resources"),
	TRANSLATOR("translator"),
	TYPE("type"),
	UNIQUE_RESOURCES("uniqueResources"),
	URL("url")
	;

	/**
	 * Writes only a bare string value, so the caller must already have written a field name or be
	 * inside an array.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeString(value)
	}

	internal companion object {
		/**
		 * Built on first use from every constant and keyed by its exact value string.
		 */
		private val valueMapper: HashMap<String, WpManifestValidationErrorProperty> by lazy {
			HashMap<String, WpManifestValidationErrorProperty>().also { map -> values().forEach { map[it.value] = it } }
		}

		/**
		 * Lookup is exact and case-sensitive: "readingOrder" gives READING_ORDER, but
		 * "ReadingOrder" throws IOException.
		 */
		@Throws(IOException::class)
		fun parse(node: JsonNode): WpManifestValidationErrorProperty {
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for WpManifestValidationErrorProperty: '$node'")
		}
	}
}
