package app.publication

/**
 * The kind of a loaded publication, written under "type" as [serializedName].
 */
enum class PublicationType(val serializedName: String) {
    EPUB("EPUB"),
    PDF("PDF"),
}
