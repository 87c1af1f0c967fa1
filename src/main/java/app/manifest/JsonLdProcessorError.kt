/*
 * Describes one validation failure: where it occurred, which schema rule failed and the value that
 * failed it.
 */
package app.manifest

data class JsonLdProcessorError(
    val path: List<Any>,
    val schemaId: String,
    val schemaProperty: String,
    val schemaRule: String,
    val value: Any?
)
