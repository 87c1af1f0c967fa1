/*
 * Stores schemas by id in insertion order; lookup throws MessageException for an unknown id or for
 * an entry that points elsewhere through ref.
 */
package app.manifest

class SchemaRegistry {
    @JvmField
    val schemas = LinkedHashMap<SchemaId, JsonLdSchema<*>>()

    @Throws(MessageException::class)
    fun findSchema(ref: SchemaId): JsonLdSchema<*> {
        val schema = schemas[ref] ?: throw MessageException("Schema not found: $ref")
        if (schema.ref != null) {
            throw MessageException("Schema ref chain not supported: $ref")
        }
        return schema
    }
}
