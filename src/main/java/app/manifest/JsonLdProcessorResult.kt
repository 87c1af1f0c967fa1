package app.manifest

/**
 * The result from processing a JSON-LD document.
 */
data class JsonLdProcessorResult(
    val value: ManifestData?,
    val errors: List<JsonLdProcessorError>
)
