/*
 * Checks a JSON-LD manifest against schemas from a SchemaRegistry, coerces it to match them, and
 * reads the result into ManifestData. parse clears the shared state (path, baseId, issues) and
 * runs the recursive coerce over the root manifest schema. It then turns the coerced map into a
 * Jackson tree and reads each manifest field from that tree. coerce does not throw: it records
 * each problem as a JsonLdProcessorError, tagged with the current path and baseId. The reading
 * step in parse throws IOException when a node has the wrong shape or a required list is missing.
 * Because the state lives in instance fields, one instance can only run one parse at a time.
 */
package app.manifest

import com.telnetro.core.publication.wp.WpEntityData
import com.telnetro.core.publication.wp.WpLocalizableString
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class WpManifestParser(val schemaStore: SchemaRegistry) {
  /**
   * Keys and array indices from the root down to the value being coerced. An entry is pushed
   * before each recursive coerce and popped after it, and each error is built from this list.
   */
  private var path = ArrayList<String>()
  /**
   * Schema id attached to errors. It starts as the root schema's id and is switched only while the
   * items of an array whose item schema has an id are coerced.
   */
  private var baseId = ""
  /**
   * Problems gathered during coerce and returned with the data instead of being thrown.
   */
  private var issues = ArrayList<JsonLdProcessorError>()

  /**
   * Returns null data, along with the collected issues, when the coerced root is not an object.
   * That happens, for example, when coerce drops the root because a required property is missing.
   */
  fun parse(jsonLd: Any): JsonLdProcessorResult {
    val rootSchema = schemaStore.findSchema(SchemaId.MANIFEST)
    baseId = rootSchema.id?.value ?: ""
    path = ArrayList<String>()
    issues = ArrayList<JsonLdProcessorError>()
    // A null result here becomes a NullNode in the tree below. That fails the ObjectNode check, so
    // dataInternalCore stays null.
    val coercedData = coerce(jsonLd, rootSchema)
    // The coerced data is converted into a JSON tree and the manifest fields are read from it.
    val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    val dataInternalCoreNode = mapper.valueToTree<JsonNode>(coercedData)

    var dataInternalCore: ManifestData? = null
    if (dataInternalCoreNode is ObjectNode) {
      // A key missing from the tree gives null for an optional field, but conformsTo, links and
      // resources throw instead. map walks the node's elements, and coerce has already wrapped
      // single values for schema properties typed as arrays. extraProperties is always present on
      // a coerced object, so it comes back as a map, which may be empty.
      dataInternalCore = ManifestData(
          abridged = dataInternalCoreNode["abridged"]?.asBoolean(),
          accessMode = dataInternalCoreNode["accessMode"]?.map { item -> item.asText() }?.toMutableList(),
          accessModeSufficient = dataInternalCoreNode["accessModeSufficient"]?.map { item -> item.asText() }?.toMutableList(),
          accessibilityFeature = dataInternalCoreNode["accessibilityFeature"]?.map { item -> item.asText() }?.toMutableList(),
          accessibilityHazard = dataInternalCoreNode["accessibilityHazard"]?.map { item -> item.asText() }?.toMutableList(),
          accessibilitySummary = dataInternalCoreNode["accessibilitySummary"]?.let { item ->
            if (item !is ObjectNode) {
              // A wrongly shaped node aborts the whole parse with IOException instead of adding an
              // issue. The same rule applies to every entity, string and link entry below.
              throw IOException("JsonParser: Expected an object when parsing WpLocalizableString. Actual: ${item}")
            }
            WpLocalizableString.parse(item)
          },
          artist = dataInternalCoreNode["artist"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          author = dataInternalCoreNode["author"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          colorist = dataInternalCoreNode["colorist"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          conformsTo = (
              dataInternalCoreNode["conformsTo"]?.map { item -> item.asText() } ?: throw IOException("JsonParser: Property missing when parsing WpManifestDataInternal: 'conformsTo'")
              ).toMutableList(),
          contributor = dataInternalCoreNode["contributor"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          creator = dataInternalCoreNode["creator"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          dateModified = dataInternalCoreNode["dateModified"]?.asText(),
          datePublished = dataInternalCoreNode["datePublished"]?.asText(),
          direction = dataInternalCoreNode["direction"]?.asText(),
          duration = dataInternalCoreNode["duration"]?.asText(),
          editor = dataInternalCoreNode["editor"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          extraProperties = dataInternalCoreNode["extraProperties"]?.let { item -> val itemMapper = ObjectMapper(); itemMapper.convertValue<Map<String, String>?>(item, itemMapper.typeFactory.constructMapType(Map::class.java, String::class.java, String::class.java)) ?: throw IOException("JsonParser: Expected a map when parsing extraProperties.") },
          id = dataInternalCoreNode["id"]?.asText(),
          illustrator = dataInternalCoreNode["illustrator"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          inLanguage = dataInternalCoreNode["inLanguage"]?.map { item -> item.asText() }?.toMutableList(),
          inker = dataInternalCoreNode["inker"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          letterer = dataInternalCoreNode["letterer"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          links = (
              dataInternalCoreNode["links"]?.map { item ->
                if (item !is ObjectNode) {
                  // Entries of links, readingOrder and resources must be objects. They are built
                  // by LinkedResourceParser, not by WpEntityData.
                  throw IOException("JsonParser: Expected an object when parsing WpLinkedResourceDataInternal. Actual: ${item}")
                }
                LinkedResourceParser.parse(item)
              } ?: throw IOException("JsonParser: Property missing when parsing WpManifestDataInternal: 'links'")
              ).toMutableList(),
          name = dataInternalCoreNode["name"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpLocalizableString. Actual: ${item}")
            }
            WpLocalizableString.parse(item)
          }?.toMutableList(),
          penciler = dataInternalCoreNode["penciler"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          publisher = dataInternalCoreNode["publisher"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          readBy = dataInternalCoreNode["readBy"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          readingOrder = dataInternalCoreNode["readingOrder"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpLinkedResourceDataInternal. Actual: ${item}")
            }
            LinkedResourceParser.parse(item)
          }?.toMutableList(),
          readingProgression = dataInternalCoreNode["readingProgression"]?.asText(),
          resources = (
              dataInternalCoreNode["resources"]?.map { item ->
                if (item !is ObjectNode) {
                  throw IOException("JsonParser: Expected an object when parsing WpLinkedResourceDataInternal. Actual: ${item}")
                }
                LinkedResourceParser.parse(item)
              } ?: throw IOException("JsonParser: Property missing when parsing WpManifestDataInternal: 'resources'")
              ).toMutableList(),
          translator = dataInternalCoreNode["translator"]?.map { item ->
            if (item !is ObjectNode) {
              throw IOException("JsonParser: Expected an object when parsing WpEntityData. Actual: ${item}")
            }
            WpEntityData.parse(item)
          }?.toMutableList(),
          type = dataInternalCoreNode["type"]?.map { item -> item.asText() }?.toMutableList(),
          uniqueResources = dataInternalCoreNode["uniqueResources"]?.map { item -> item.asText() }?.toMutableList(),
          url = dataInternalCoreNode["url"]?.map { item -> item.asText() }?.toMutableList(),
      )
    }

    // issues holds everything coerce reported, even when the data was built.
    return JsonLdProcessorResult(dataInternalCore, issues)
  }

  /**
   * Returns the value adjusted to the schema, or null when it must be dropped. Callers treat null
   * as "remove this property" or "skip this item".
   */
  private fun coerce(data: Any?, schemaValue: JsonLdSchema): Any? {
    var result = data;

    // Type checks run only when the schema declares a type. Maps and lists are still walked below
    // in either case.
    if (schemaValue.type != null) {
      // Check that a value is present and that it has a valid type
      if (data == null) {
        // A missing value where a type is expected is reported with a null value. result stays
        // null, so the method returns at the null check below.
        issues.add(
            JsonLdProcessorError(
                path,
                baseId,
                schemaValue.type.toString(),
                "type",
                null,
            ),
        )
      } else if (when (schemaValue.type) {
        // Numbers become text: 3.0 gives "3.0" and 5 gives "5". A NaN, a Long, a Boolean or a map
        // counts as a mismatch.
        SchemaType.String -> {
          if (data is String) {
            false
          } else if (data is Double && !data.isNaN()) {
            // Numbers are accepted in their string form
            result = data.toString()
            false
          } else if (data is Int) {
            result = data.toString()
            false
          } else {
            true
          }
        }

        SchemaType.Boolean -> data !is Boolean

        // When a typeCoercionProperty is set, a non-map value is wrapped under that key. With
        // "name", for example, the string "x" becomes {name: "x"}.
        SchemaType.Object -> {
          if (data is Map<*, *>) {
            // Data is in correct format, no need to check further
            false
          } else if (schemaValue.typeCoercionProperty != null) {
            // Wrap the value in the property specified in the schema value
            result = mapOf(
                schemaValue.typeCoercionProperty to data,
            )
            false
          } else {
            true
          }
        }

        // An Array type never fails. "a" becomes ["a"], while a null never reaches this point
        // because it was caught above.
        SchemaType.Array -> {
          // A single value is wrapped into a list
          if (data !is List<*>) {
            result = listOf(data)
          }

          false
        }

        // Markup keeps only the distinct strings found in the itemListElement of ItemList maps.
        // [{type: "ItemList", itemListElement: ["a", "b", "a"]}, "c"] gives ["a", "b"]. A value
        // that is not a list gives an empty list, and this branch never reports a mismatch.
        SchemaType.Markup -> {
          if (data is List<*>) {
            val markupData = ArrayList<Any>()
            for (item in data) {
              if (item is Map<*, *>) {
                val itemListElements = item["itemListElement"] as? List<*>
                if (item["type"] == "ItemList" && itemListElements != null) {
                  for (element in itemListElements) {
                    val string = element as? String
                    if (string != null && !markupData.contains(string)) {
                      markupData.add(string)
                    }
                  }
                }
              }
            }
            result = markupData
          } else {
            result = emptyList<Any>()
          }

          false
        }

        else -> false
      }
      ) {
        // On a mismatch, result still holds the original data, so that value goes into the error
        // before being cleared.
        issues.add(
            JsonLdProcessorError(
                path,
                baseId,
                schemaValue.type.toString(),
                "type",
                result,
            ),
        )
        result = null
      }
    }

    if (result == null) {
      return result
    }

    if (result is Map<*, *>) {
      // The original entries stay reachable here, because unknown keys in result are set to null
      // before their values are serialized.
      val sourceMap: Map<*, *> = result
      result = result.toMutableMap()
      // The keys are copied first because result is changed inside the loop.
      val keys = result.keys.toList()
      val schemaProperties = schemaValue.properties
      // Properties unknown to the schema are cleared; depending on the schema's mode
      // they are kept as serialized JSON and/or reported.
      val extraProperties = LinkedHashMap<String, String>()
      for (key in keys) {
        // "@context" is always kept. When the schema has no properties at all, every other String
        // key counts as unknown.
        if (key is String &&
            key != "@context" &&
            (schemaProperties == null || schemaProperties[key] == null)
        ) {
          // The key is kept with a null value rather than removed. Later steps test get(key) ==
          // null, so they treat it as absent.
          result.put(key, null)
          when (schemaValue.extraProperties) {
            // Stores the original value as JSON text: the number 5 becomes "5" and the string x
            // becomes "\"x\"".
            ExtraPropertiesMode.Keep -> extraProperties.put(
                key, ObjectMapper().writeValueAsString(sourceMap[key])
            )
            ExtraPropertiesMode.Report -> {
              issues.add(
                  JsonLdProcessorError(
                      path,
                      baseId,
                      key,
                      "unknownProperty",
                      sourceMap[key],
                  ),
              )
            }

            ExtraPropertiesMode.KeepAndReport -> {
              extraProperties.put(key, ObjectMapper().writeValueAsString(sourceMap[key]))
              issues.add(
                  JsonLdProcessorError(
                      path,
                      baseId,
                      key,
                      "unknownProperty",
                      sourceMap[key],
                  ),
              )
            }

            // Skips to the next key. The value has already been cleared, so nothing is kept and
            // nothing is reported.
            ExtraPropertiesMode.Discard -> continue
          }
        }

      }

      // Always set, even when empty. It also replaces any incoming "extraProperties" key, which
      // the loop above has nulled if the schema does not list it.
      result.set("extraProperties", extraProperties)

      if (schemaProperties != null) {
        result = result.toMutableMap() // Copy of object into mutable map

        // Only properties declared in the schema are coerced. Keys kept from the input that the
        // schema does not list, such as "@context" and extraProperties, pass through unchanged.
        for ((schemaKey, schemaPropertyValue) in schemaProperties.toList()) {
          // A ref is resolved through the registry. baseId is not switched for properties, only
          // for array items.
          val schema =
              if (schemaPropertyValue.ref != null) schemaStore.findSchema(schemaPropertyValue.ref) else schemaPropertyValue

          // The schema's value is used as a default when the key is missing or null, and that
          // default is then coerced like any other value.
          if (schema.value != null && result.get(schemaKey) == null) {
            result.put(schemaKey, schema.value)
          }

          // If there is a field that has a value, check type
          if (result.get(schemaKey) != null) {
            path.add(schemaKey)
            val valueAfterCoercion = coerce(result.get(schemaKey), schema)
            // A property whose coercion failed is removed. That can then trigger the required
            // check below for this same object.
            if (valueAfterCoercion == null) {
              result.remove(schemaKey)
            } else {
              result.put(schemaKey, valueAfterCoercion)
            }
            path.removeLast()
          }
        }
      }

      if (schemaValue.required != null) {
        if (result == null) {
          return null
        }

        // The first missing required property reports one issue and drops the whole object. Its
        // parent then removes it or skips it as an array item, so one failure can spread up to the
        // root, where parse then gets no data.
        for (requiredProp in schemaValue.required) {
          // Check if there is a required property which does not have value. If so, fail parsing this object.
          if (result.get(requiredProp) == null) {
            issues.add(
                JsonLdProcessorError(
                    path,
                    baseId,
                    requiredProp,
                    "required",
                    "",
                ),
            )
            return null
          }
        }
      }

      return result
    } else if (result is List<*>) {
      val list = result.toList()
      if (schemaValue.items != null) {
        // Without an items schema the list is returned unchanged, after only being copied.
        val resolvedItemSchema = if (schemaValue.items.ref != null) {
          schemaStore.findSchema(schemaValue.items.ref)
        } else {
          schemaValue.items
        }

        // If there are array items, types of array items will be checked

        val resultArray = ArrayList<Any>()
        var index = 0

        // Errors raised inside the items carry the item schema's id. The outer id is restored once
        // the loop ends.
        val prevBaseId = baseId;
        if (resolvedItemSchema.id != null) {
          baseId = resolvedItemSchema.id.value
        }

        // index counts the original positions, so paths still match the input after drops. If item
        // 1 of three is dropped, item 2 still reports path "2", but the result has two entries.
        for (item in list) {
          path.add(index.toString())
          val coercedValue = coerce(item, resolvedItemSchema)
          path.removeLast()
          if (coercedValue != null) {
            resultArray.add(coercedValue)
          }
          index++;
        }

        baseId = prevBaseId;
        result = resultArray
      } else {
        result = list
      }
    }

    // Scalars come back here, either unchanged or converted by the type step above.
    return result
  }
}
