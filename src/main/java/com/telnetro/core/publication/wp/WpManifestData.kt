/*
 * Holds the metadata of a publication manifest and converts it to and from Jackson JSON. parse
 * reads an ObjectNode property by property, in the same order as the constructor. It throws
 * IOException when a required array is absent or a nested entry is not a JSON object, and it hands
 * nested objects to the parse methods of WpLocalizableString, WpEntityData and
 * WpLinkedResourceData. serialize walks the same properties in the same order and streams them to
 * a JsonGenerator, writing the object delimiters around each nested value's own serialize call.
 * Neither method keeps state between calls, and serialize expects the caller to open the enclosing
 * JSON object before the call and close it afterwards.
 */
package com.telnetro.core.publication.wp

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Seven lists are required by the constructor: conformsTo, links, name, readingOrder, resources,
 * type and uniqueResources. Every other property defaults to null, which serialize treats as
 * absent. Lists may be empty: an empty required list is still emitted as [] and passes parse on
 * the way back in. Declaration order here matches the emission order in serialize and the read
 * order in parse, so keeping the three in step keeps output stable.
 */
data class WpManifestData(
  val abridged: Boolean? = null,
  val accessMode: List<String>? = null,
  val accessModeSufficient: List<String>? = null,
  val accessibilityFeature: List<String>? = null,
  val accessibilityHazard: List<String>? = null,
  val accessibilitySummary: WpLocalizableString? = null,
  val artist: List<WpEntityData>? = null,
  val author: List<WpEntityData>? = null,
  val colorist: List<WpEntityData>? = null,
  val conformsTo: List<String>,
  val contributor: List<WpEntityData>? = null,
  val creator: List<WpEntityData>? = null,
  val dateModified: String? = null,
  val datePublished: String? = null,
  val direction: String? = null,
  val duration: String? = null,
  val editor: List<WpEntityData>? = null,
  val extraProperties: Map<String, String>? = null,
  val id: String? = null,
  val illustrator: List<WpEntityData>? = null,
  val inLanguage: List<String>? = null,
  val inker: List<WpEntityData>? = null,
  val letterer: List<WpEntityData>? = null,
  val links: List<WpLinkedResourceData>,
  val name: List<WpLocalizableString>,
  val penciler: List<WpEntityData>? = null,
  val publisher: List<WpEntityData>? = null,
  val readBy: List<WpEntityData>? = null,
  val readingOrder: List<WpLinkedResourceData>,
  val readingProgression: String? = null,
  val resources: List<WpLinkedResourceData>,
  val translator: List<WpEntityData>? = null,
  val type: List<String>,
  val uniqueResources: List<String>,
  val url: List<String>? = null,
) {
  /**
   * Writes only field name and value pairs into an object the caller has already started, e.g.
   * generator.writeStartObject(); manifest.serialize(generator); generator.writeEndObject().
   * Called with no open object, Jackson rejects the first writeFieldName with an exception. Null
   * optional properties are skipped rather than written as JSON null, so parsing the output
   * restores them to null. An IOException from the generator propagates and leaves the output
   * partly written.
   */
  fun serialize(generator: JsonGenerator) {
    // Only null is skipped, so abridged = false still writes "abridged": false.
    abridged?.let { value -> generator.writeFieldName("abridged"); generator.writeBoolean(value) }
    // Plain string lists become JSON arrays of strings in list order; an empty list writes
    // "accessMode": [] rather than being dropped.
    accessMode?.let { value -> generator.writeFieldName("accessMode"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
    accessModeSufficient?.let { value -> generator.writeFieldName("accessModeSufficient"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
    accessibilityFeature?.let { value -> generator.writeFieldName("accessibilityFeature"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
    accessibilityHazard?.let { value -> generator.writeFieldName("accessibilityHazard"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
    // A nested value's serialize contributes only its fields, so the object is opened and closed
    // around the call here; every entity and link list below wraps each element the same way.
    accessibilitySummary?.let { value -> generator.writeFieldName("accessibilitySummary"); generator.writeStartObject(); value.serialize(generator); generator.writeEndObject() }
    // Each role list writes one JSON object per WpEntityData in list order; the other role lists
    // follow the same shape.
    artist?.let { value -> generator.writeFieldName("artist"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    author?.let { value -> generator.writeFieldName("author"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    colorist?.let { value -> generator.writeFieldName("colorist"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    // Required lists have no null check and are always written, even when empty.
    conformsTo.let { value -> generator.writeFieldName("conformsTo"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
    contributor?.let { value -> generator.writeFieldName("contributor"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    creator?.let { value -> generator.writeFieldName("creator"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    dateModified?.let { value -> generator.writeFieldName("dateModified"); generator.writeString(value) }
    datePublished?.let { value -> generator.writeFieldName("datePublished"); generator.writeString(value) }
    direction?.let { value -> generator.writeFieldName("direction"); generator.writeString(value) }
    duration?.let { value -> generator.writeFieldName("duration"); generator.writeString(value) }
    editor?.let { value -> generator.writeFieldName("editor"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    // The map becomes a nested JSON object of string values, written in the map's iteration order;
    // the LinkedHashMap built by parse keeps the key order it was read in.
    extraProperties?.let { value -> generator.writeFieldName("extraProperties"); generator.writeStartObject(); for (entry in value) { generator.writeFieldName(entry.key); generator.writeString(entry.value) }; generator.writeEndObject() }
    // String properties are written verbatim; no format checking happens here for dates, duration
    // or direction values.
    id?.let { value -> generator.writeFieldName("id"); generator.writeString(value) }
    illustrator?.let { value -> generator.writeFieldName("illustrator"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    inLanguage?.let { value -> generator.writeFieldName("inLanguage"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
    inker?.let { value -> generator.writeFieldName("inker"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    letterer?.let { value -> generator.writeFieldName("letterer"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    // links, readingOrder and resources all hold WpLinkedResourceData and are always emitted, each
    // element wrapped in its own object.
    links.let { value -> generator.writeFieldName("links"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    // name is a required list of localizable strings, unlike accessibilitySummary, which is a
    // single optional object.
    name.let { value -> generator.writeFieldName("name"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    penciler?.let { value -> generator.writeFieldName("penciler"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    publisher?.let { value -> generator.writeFieldName("publisher"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    readBy?.let { value -> generator.writeFieldName("readBy"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    readingOrder.let { value -> generator.writeFieldName("readingOrder"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    readingProgression?.let { value -> generator.writeFieldName("readingProgression"); generator.writeString(value) }
    resources.let { value -> generator.writeFieldName("resources"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    translator?.let { value -> generator.writeFieldName("translator"); generator.writeStartArray(); for (item in value) { generator.writeStartObject(); item.serialize(generator); generator.writeEndObject() }; generator.writeEndArray() }
    type.let { value -> generator.writeFieldName("type"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
    uniqueResources.let { value -> generator.writeFieldName("uniqueResources"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
    // Last property written; the method returns without closing the object, leaving writeEndObject
    // to the caller.
    url?.let { value -> generator.writeFieldName("url"); generator.writeStartArray(); for (item in value) generator.writeString(item); generator.writeEndArray() }
  }
  companion object {
    /**
     * Builds a manifest from an already parsed JSON object. ObjectNode.get returns null for an
     * absent key, which leaves optional properties null and triggers the "Property missing"
     * IOException for required ones. Keys this class does not read are ignored. Properties are
     * read in declaration order and the first failure aborts the whole parse. If both 'links' and
     * 'name' are absent, the exception names only 'links'.
     */
    fun parse(node: ObjectNode): WpManifestData {
      // asBoolean is lenient: true, the text "true" or a non-zero number give true, and any other
      // node, including an explicit JSON null, gives false rather than failing.
      val abridged: Boolean? = node.get("abridged")?.let { value -> value.asBoolean()}
      // String lists iterate the node's elements and take asText of each. A scalar or JSON null
      // has no elements, so "accessMode": "x" yields an empty list, not ["x"]. An object node is
      // iterated by its values, and elements that are arrays or objects give "" from asText.
      val accessMode: List<String>? = node.get("accessMode")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list}
      val accessModeSufficient: List<String>? = node.get("accessModeSufficient")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list}
      val accessibilityFeature: List<String>? = node.get("accessibilityFeature")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list}
      val accessibilityHazard: List<String>? = node.get("accessibilityHazard")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list}
      // A single nested object; anything else, such as a string, raises IOException whose message
      // includes the offending node's JSON text.
      val accessibilitySummary: WpLocalizableString? = node.get("accessibilitySummary")?.let { value -> when (value) { is ObjectNode -> WpLocalizableString.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpLocalizableString. Actual: ${value}")}}
      // Each array element must be a JSON object and is parsed by WpEntityData.parse. One bad
      // element aborts the whole manifest parse, so no partial list is kept. As with string lists,
      // a scalar value yields an empty list without error.
      val artist: List<WpEntityData>? = node.get("artist")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      val author: List<WpEntityData>? = node.get("author")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      val colorist: List<WpEntityData>? = node.get("colorist")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      // First required property. A present but empty [] passes. Because a JSON null is a NullNode
      // rather than Kotlin null, "conformsTo": null also passes and yields an empty list.
      val conformsTo: List<String> = node.get("conformsTo")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list} ?: throw IOException("JsonParser: Property missing when parsing WpManifestData: 'conformsTo'")
      val contributor: List<WpEntityData>? = node.get("contributor")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      val creator: List<WpEntityData>? = node.get("creator")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      // asText returns the node's text form, so a number such as 5 becomes "5" and a JSON null
      // becomes the string "null" rather than a Kotlin null.
      val dateModified: String? = node.get("dateModified")?.let { value -> value.asText()}
      val datePublished: String? = node.get("datePublished")?.let { value -> value.asText()}
      val direction: String? = node.get("direction")?.let { value -> value.asText()}
      val duration: String? = node.get("duration")?.let { value -> value.asText()}
      val editor: List<WpEntityData>? = node.get("editor")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      // extraProperties must be a JSON object. Every value is flattened with asText, so numbers
      // keep their text form while nested objects or arrays become "". mutableMapOf gives a
      // LinkedHashMap, so the map keeps the JSON key order, which serialize later reproduces.
      val extraProperties: Map<String, String>? = node.get("extraProperties")?.let { value -> when (value) { is ObjectNode -> { val map = mutableMapOf<String, String>(); value.fields().forEach { entry -> val mapValue = entry.value.asText(); val mapKey = entry.key; map[mapKey] = mapValue }; map } else -> throw IOException("JsonParser: Expected an object when parsing extraPropertiesNode. Actual: ${value}")}}
      val id: String? = node.get("id")?.let { value -> value.asText()}
      val illustrator: List<WpEntityData>? = node.get("illustrator")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      val inLanguage: List<String>? = node.get("inLanguage")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list}
      val inker: List<WpEntityData>? = node.get("inker")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      val letterer: List<WpEntityData>? = node.get("letterer")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      // Required link list; elements go through WpLinkedResourceData.parse, and a missing key
      // throws an exception naming 'links'.
      val links: List<WpLinkedResourceData> = node.get("links")?.let { value -> val list = mutableListOf<WpLinkedResourceData>(); for (item in value) { val parsed: WpLinkedResourceData = item.let { value -> val nested: WpLinkedResourceData = when (value) { is ObjectNode -> WpLinkedResourceData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpLinkedResourceData. Actual: ${value}")}; nested}; list.add(parsed)}; list} ?: throw IOException("JsonParser: Property missing when parsing WpManifestData: 'links'")
      // Unlike accessibilitySummary, name must be an array of objects, each parsed by
      // WpLocalizableString.parse. A bare object here is iterated by its field values, each of
      // which must itself be an object.
      val name: List<WpLocalizableString> = node.get("name")?.let { value -> val list = mutableListOf<WpLocalizableString>(); for (item in value) { val parsed: WpLocalizableString = item.let { value -> val nested: WpLocalizableString = when (value) { is ObjectNode -> WpLocalizableString.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpLocalizableString. Actual: ${value}")}; nested}; list.add(parsed)}; list} ?: throw IOException("JsonParser: Property missing when parsing WpManifestData: 'name'")
      val penciler: List<WpEntityData>? = node.get("penciler")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      val publisher: List<WpEntityData>? = node.get("publisher")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      val readBy: List<WpEntityData>? = node.get("readBy")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      // readingOrder keeps the element order of the JSON array, which is the order the constructed
      // list exposes.
      val readingOrder: List<WpLinkedResourceData> = node.get("readingOrder")?.let { value -> val list = mutableListOf<WpLinkedResourceData>(); for (item in value) { val parsed: WpLinkedResourceData = item.let { value -> val nested: WpLinkedResourceData = when (value) { is ObjectNode -> WpLinkedResourceData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpLinkedResourceData. Actual: ${value}")}; nested}; list.add(parsed)}; list} ?: throw IOException("JsonParser: Property missing when parsing WpManifestData: 'readingOrder'")
      // Read as free text; nothing here limits it to particular values.
      val readingProgression: String? = node.get("readingProgression")?.let { value -> value.asText()}
      val resources: List<WpLinkedResourceData> = node.get("resources")?.let { value -> val list = mutableListOf<WpLinkedResourceData>(); for (item in value) { val parsed: WpLinkedResourceData = item.let { value -> val nested: WpLinkedResourceData = when (value) { is ObjectNode -> WpLinkedResourceData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpLinkedResourceData. Actual: ${value}")}; nested}; list.add(parsed)}; list} ?: throw IOException("JsonParser: Property missing when parsing WpManifestData: 'resources'")
      val translator: List<WpEntityData>? = node.get("translator")?.let { value -> val list = mutableListOf<WpEntityData>(); for (item in value) { val parsed: WpEntityData = item.let { value -> val nested: WpEntityData = when (value) { is ObjectNode -> WpEntityData.parse(value) else -> throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${value}")}; nested}; list.add(parsed)}; list}
      // type and uniqueResources are required string lists, and their items go through asText like
      // the optional string lists.
      val type: List<String> = node.get("type")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list} ?: throw IOException("JsonParser: Property missing when parsing WpManifestData: 'type'")
      val uniqueResources: List<String> = node.get("uniqueResources")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list} ?: throw IOException("JsonParser: Property missing when parsing WpManifestData: 'uniqueResources'")
      // url is the last optional property; when it is missing it stays null, which serialize then
      // omits.
      val url: List<String>? = node.get("url")?.let { value -> val list = mutableListOf<String>(); for (item in value) { list.add(item.asText())}; list}
      // By this point every required value has a non-null Kotlin type, since each missing one
      // threw above, so this constructor call cannot fail on nullability.
      return WpManifestData(
        abridged=abridged,
        accessMode=accessMode,
        accessModeSufficient=accessModeSufficient,
        accessibilityFeature=accessibilityFeature,
        accessibilityHazard=accessibilityHazard,
        accessibilitySummary=accessibilitySummary,
        artist=artist,
        author=author,
        colorist=colorist,
        conformsTo=conformsTo,
        contributor=contributor,
        creator=creator,
        dateModified=dateModified,
        datePublished=datePublished,
        direction=direction,
        duration=duration,
        editor=editor,
        extraProperties=extraProperties,
        id=id,
        illustrator=illustrator,
        inLanguage=inLanguage,
        inker=inker,
        letterer=letterer,
        links=links,
        name=name,
        penciler=penciler,
        publisher=publisher,
        readBy=readBy,
        readingOrder=readingOrder,
        readingProgression=readingProgression,
        resources=resources,
        translator=translator,
        type=type,
        uniqueResources=uniqueResources,
        url=url
      )
    }
  }
}
