/*
 * Holds the parsed content of a publication manifest: descriptive and accessibility metadata,
 * contributor roles as WpEntityData lists, and the links, readingOrder and resources lists of
 * LinkedResource values. The constructor is internal, so instances are built only within this
 * module, and several fields are var and can be reassigned after construction. equals and hashCode
 * cover the same fields in the same order. Because the resource lists compare through
 * LinkedResource.equals, two manifests match only when their resource trees match element by
 * element.
 */
package app.manifest

import com.telnetro.core.publication.wp.WpEntityData
import com.telnetro.core.publication.wp.WpLocalizableString

/**
 * conformsTo, links and resources are non-null and must be supplied even when empty; every other
 * field uses null for absent. Reassigning a var field changes equals and hashCode, so an instance
 * must not be changed while it is a key in a hash-based map or set.
 */
class ManifestData internal constructor(
    val abridged: Boolean?,

    val accessMode: List<String>?,

    val accessModeSufficient: List<String>?,

    val accessibilityFeature: List<String>?,

    val accessibilityHazard: List<String>?,

    val accessibilitySummary: WpLocalizableString?,

    val artist: List<WpEntityData>?,

    val author: List<WpEntityData>?,

    val colorist: List<WpEntityData>?,

    var conformsTo: List<String>,

    val contributor: List<WpEntityData>?,

    val creator: List<WpEntityData>?,

    var dateModified: String?,

    var datePublished: String?,

    val direction: String?,

    var duration: String?,

    val editor: List<WpEntityData>?,

    val extraProperties: Map<String, String>?,

    var id: String?,

    val illustrator: List<WpEntityData>?,

    val inLanguage: List<String>?,

    val inker: List<WpEntityData>?,

    val letterer: List<WpEntityData>?,

    var links: List<LinkedResource>,

    var name: List<WpLocalizableString>?,

    val penciler: List<WpEntityData>?,

    val publisher: List<WpEntityData>?,

    val readBy: List<WpEntityData>?,

    var readingOrder: List<LinkedResource>?,

    var readingProgression: String?,

    var resources: List<LinkedResource>,

    val translator: List<WpEntityData>?,

    var type: List<String>?,

    var uniqueResources: List<String>?,

    var url: List<String>?
) {

    /**
     * Same reference returns at once; otherwise each field is compared with ==, which is null-safe
     * and compares lists by size and elements in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ManifestData) return false

        if (abridged != other.abridged) return false
        if (accessMode != other.accessMode) return false
        if (accessModeSufficient != other.accessModeSufficient) return false
        if (accessibilityFeature != other.accessibilityFeature) return false
        if (accessibilityHazard != other.accessibilityHazard) return false
        if (accessibilitySummary != other.accessibilitySummary) return false
        if (artist != other.artist) return false
        if (author != other.author) return false
        if (colorist != other.colorist) return false
        // Order matters: the same profiles listed in a different order make two manifests unequal.
        if (conformsTo != other.conformsTo) return false
        if (contributor != other.contributor) return false
        if (creator != other.creator) return false
        if (dateModified != other.dateModified) return false
        if (datePublished != other.datePublished) return false
        if (direction != other.direction) return false
        if (duration != other.duration) return false
        if (editor != other.editor) return false
        if (extraProperties != other.extraProperties) return false
        if (id != other.id) return false
        if (illustrator != other.illustrator) return false
        if (inLanguage != other.inLanguage) return false
        if (inker != other.inker) return false
        if (letterer != other.letterer) return false
        // links, readingOrder and resources compare each LinkedResource, nested alternates
        // included.
        if (links != other.links) return false
        if (name != other.name) return false
        if (penciler != other.penciler) return false
        if (publisher != other.publisher) return false
        if (readBy != other.readBy) return false
        if (readingOrder != other.readingOrder) return false
        if (readingProgression != other.readingProgression) return false
        if (resources != other.resources) return false
        if (translator != other.translator) return false
        if (type != other.type) return false
        if (uniqueResources != other.uniqueResources) return false
        if (url != other.url) return false

        return true
    }

    /**
     * Because each step multiplies the running total by 31, a field's contribution depends on its
     * position, so adding or reordering a field changes every hash produced. Example: with all
     * nullable fields null and the three required lists empty, the total stays 0 until conformsTo,
     * where an empty list's hash 1 gives 31*0 + 1 = 1; that value is then multiplied by 31 at each
     * later step.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (abridged?.hashCode() ?: 0)
        result = 31 * result + (accessMode?.hashCode() ?: 0)
        result = 31 * result + (accessModeSufficient?.hashCode() ?: 0)
        result = 31 * result + (accessibilityFeature?.hashCode() ?: 0)
        result = 31 * result + (accessibilityHazard?.hashCode() ?: 0)
        result = 31 * result + (accessibilitySummary?.hashCode() ?: 0)
        result = 31 * result + (artist?.hashCode() ?: 0)
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + (colorist?.hashCode() ?: 0)
        // No null fallback here, nor for links and resources, since their types are non-null.
        result = 31 * result + conformsTo.hashCode()
        result = 31 * result + (contributor?.hashCode() ?: 0)
        result = 31 * result + (creator?.hashCode() ?: 0)
        result = 31 * result + (dateModified?.hashCode() ?: 0)
        result = 31 * result + (datePublished?.hashCode() ?: 0)
        result = 31 * result + (direction?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (editor?.hashCode() ?: 0)
        result = 31 * result + (extraProperties?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (illustrator?.hashCode() ?: 0)
        result = 31 * result + (inLanguage?.hashCode() ?: 0)
        result = 31 * result + (inker?.hashCode() ?: 0)
        result = 31 * result + (letterer?.hashCode() ?: 0)
        result = 31 * result + links.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (penciler?.hashCode() ?: 0)
        result = 31 * result + (publisher?.hashCode() ?: 0)
        result = 31 * result + (readBy?.hashCode() ?: 0)
        result = 31 * result + (readingOrder?.hashCode() ?: 0)
        result = 31 * result + (readingProgression?.hashCode() ?: 0)
        // Hashing resources calls LinkedResource.hashCode on each entry, which walks every nested
        // alternate.
        result = 31 * result + resources.hashCode()
        result = 31 * result + (translator?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (uniqueResources?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field in declaration order; list fields print their elements' own toString, so
     * each LinkedResource appears in full with its alternates.
     */
    override fun toString(): String {
        return "WpManifestDataInternal(" +
                "abridged=$abridged," +
                " accessMode=$accessMode," +
                " accessModeSufficient=$accessModeSufficient," +
                " accessibilityFeature=$accessibilityFeature," +
                " accessibilityHazard=$accessibilityHazard," +
                " accessibilitySummary=$accessibilitySummary," +
                " artist=$artist," +
                " author=$author," +
                " colorist=$colorist," +
                " conformsTo=$conformsTo," +
                " contributor=$contributor," +
                " creator=$creator," +
                " dateModified=$dateModified," +
                " datePublished=$datePublished," +
                " direction=$direction," +
                " duration=$duration," +
                " editor=$editor," +
                " extraProperties=$extraProperties," +
                " id=$id," +
                " illustrator=$illustrator," +
                " inLanguage=$inLanguage," +
                " inker=$inker," +
                " letterer=$letterer," +
                " links=$links," +
                " name=$name," +
                " penciler=$penciler," +
                " publisher=$publisher," +
                " readBy=$readBy," +
                " readingOrder=$readingOrder," +
                " readingProgression=$readingProgression," +
                " resources=$resources," +
                " translator=$translator," +
                " type=$type," +
                " uniqueResources=$uniqueResources," +
                " url=$url" +
                ")"
    }
}
