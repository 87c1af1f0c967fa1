/*
 * Describes one JSON schema node, with nested schemas for array items and object properties, and a
 * default value chosen by its type.
 */
package app.manifest

data class JsonLdSchema<T : Any>(
    val id: SchemaId? = null,
    val ref: SchemaId? = null,
    val defaultSingleValue: T? = null,
    val defaultArrayValue: List<T>? = null,
    val extraProperties: ContentLocationImpl = ContentLocationImpl.REMOVE_AND_WARN,
    val items: JsonLdSchema<T>? = null,
    val properties: Map<String, JsonLdSchema<out Any>>? = null,
    val required: List<String>? = null,
    val type: JsonType? = null,
    val typeCoercionProperty: String? = null
) {
    // Default value matching the schema type
    val value: Any? = if (type == JsonType.ARRAY) {
        // Only ARRAY reaches this branch; any other type, null included, falls to
        // defaultSingleValue.
        defaultArrayValue
    } else defaultSingleValue
}
