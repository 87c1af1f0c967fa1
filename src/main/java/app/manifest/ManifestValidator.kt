/*
 * Checks a publication manifest and repairs it in place, then converts it into a WpManifestData.
 * validate() mutates the ManifestData passed to the constructor step by step, in this order:
 * reading order defaults, languages, profiles, URLs, fragments, duplicates, id, durations, dates,
 * progression, link relations, pagelist/contents, unique resources, entry page, name, and
 * audiobook rules and type. Every problem goes through reportError, which adds it to
 * validationErrors and logs it. Later steps rely on earlier ones, so reordering them changes
 * results. For example, URL resolution is only reliable after removeInvalidUrls has dropped the
 * entries that fail to resolve.
 */
package app.manifest

import android.net.Uri
import app.bridge2.LogcatLogger
import app.bridge2.Logger
import com.telnetro.core.publication.wp.WpLocalizableString
import com.telnetro.core.publication.wp.WpLocalizableStringDirection
import com.telnetro.core.publication.wp.WpManifestData
import com.telnetro.core.publication.wp.WpManifestValidationError
import com.telnetro.core.publication.wp.WpManifestValidationErrorProperty
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The manifest, base URL and optional entry page are fixed for the validator's lifetime. Because
 * validate() edits _normalizedManifest directly, the caller's object is changed as well as the
 * returned copy. When source is null, the steps that need the entry page are skipped, and an empty
 * readingOrder becomes fatal.
 */
class ManifestValidator(
  private val _normalizedManifest: ManifestData,
  private val _baseUrl: Uri,
  private val source: WpPublicationEntryPage?
) {
  private val logger: Logger = LogcatLogger
  /**
   * Replaced with a new list at the start of each validate() call. A ValidationResult that was
   * already returned therefore keeps its own list, which later runs don't touch.
   */
  private var validationErrors: MutableList<WpManifestValidationError> = mutableListOf()

  fun reportError(prop: String?, error: String) {
        // Maps the property name to the enum entry with the same value. A null name or an unknown
        // name gives a null prop, but the name still appears in the logged prefix.
        val errorProp = WpManifestValidationErrorProperty.values().firstOrNull { it.value == prop }
        validationErrors.add(WpManifestValidationError(prop = errorProp, error = error))
        val prefix = if (prop != null) "Validation error :: $prop: " else "Validation error :: "
    logger.logWarning(WpPublicationException(ErrorCode.INVALID_MANIFEST, prefix + error).toString())
    }

  /**
   * Returns a new list and leaves the input list untouched. Entries keep their order, and each one
   * that fails to resolve is reported under prop and skipped.
   */
  fun removeInvalidUrls(entries: List<LinkedResource>, baseUrl: Uri, prop: String?): MutableList<LinkedResource> {
        val validEntries = mutableListOf<LinkedResource>()

    for (entry in entries) {
            val url = entry.url
            try {
        // The resolved value is thrown away. The call only serves as a check that the URL is
        // valid, and any exception counts as invalid.
        UrlUtils.resolveUrl(url, baseUrl)
            } catch (_: Exception) {
        reportError(prop, "Removed invalid resource URL: \"$url\"")
                continue
            }
            validEntries.add(entry)
        }

        return validEntries
    }

  @Throws(WpPublicationException::class, IllegalAccessException::class)
  fun validate(): ValidationResult {
        // Errors from an earlier call are not carried over.
        validationErrors = mutableListOf()

    // These are aliases, not copies, so every assignment below writes into the constructor's
    // manifest.
    val validatedManifest = _normalizedManifest
    val manifestBaseUrl = _baseUrl
    val manifestSource = source

        // Ensure readingOrder is an array
        if (validatedManifest.readingOrder == null) {
            validatedManifest.readingOrder = mutableListOf()
        }

        // Add the entry page to the reading order if it's empty
        if (validatedManifest.readingOrder!!.isEmpty()) {
            // When there is neither a reading order nor an entry page, no fallback exists, so
            // validation stops with an exception instead of reporting an error.
            if (manifestSource == null) {
        throw WpPublicationException(ErrorCode.INVALID_MANIFEST, "\"readingOrder\" is empty!")
            }

            // The entry page URL, with its fragment removed, becomes the only reading-order item.
            validatedManifest.readingOrder!!.add(
                LinkedResource(url = UrlUtils.stripFragment(manifestSource.url))
            )
        }

        // Validate language tags
    validatedManifest.inLanguage?.let { langs ->
            for (i in langs.size - 1 downTo 0) {
                // The loop runs from the last index to the first, so removeAt(i) never shifts an
                // element that has not been checked yet. For example, "en-US" matches, while
                // "en_US" fails because of the underscore and is removed.
                val lang = langs[i]

                // Regex for BCP 47 language tags
                val bcp47Regex = Regex("^(?:(en-GB-oed|i-ami|i-bnn|i-default|i-enochian|i-hak|i-klingon|i-lux|i-mingo|i-navajo|i-pwn|i-tao|i-tay|i-tsu|sgn-BE-FR|sgn-BE-NL|sgn-CH-DE)|(art-lojban|cel-gaulish|no-bok|no-nyn|zh-guoyu|zh-hakka|zh-min|zh-min-nan|zh-xiang))$|^((?:[a-z]{2,3}(?:(?:-[a-z]{3}){1,3})?)|[a-z]{4}|[a-z]{5,8})(?:-([a-z]{4}))?(?:-([a-z]{2}|\\d{3}))?((?:-(?:[\\da-z]{5,8}|\\d[\\da-z]{3}))*)?((?:-[\\da-wy-z](?:-[\\da-z]{2,8})+)*)?(-x(?:-[\\da-z]{1,8})+)?$|^(x(?:-[\\da-z]{1,8})+)$", RegexOption.IGNORE_CASE)

                if (!lang.matches(bcp47Regex)) {
          reportError("inLanguage", "Invalid BCP 47 language tag: $lang")
                    langs.removeAt(i)
                }
            }
        }

        // Check conformsTo property
        if (validatedManifest.conformsTo.isEmpty()) {
            // Both the error and the default are applied, so validation continues with one generic
            // profile.
            reportError("conformsTo", "conformsTo property is missing! Defaulting to the generic \"https://www.w3.org/TR/pub-manifest/\"")
            validatedManifest.conformsTo = mutableListOf("https://www.w3.org/TR/pub-manifest/")
        } else {
            // Validate conformance profiles
            val supportedProfiles = ConformanceProfile.values().map { it.value }
      // Unsupported profiles are reported but kept in conformsTo.
      for (profile in validatedManifest.conformsTo) {
                if (!supportedProfiles.contains(profile)) {
                    reportError("conformsTo", "Unsupported profile found: \"$profile\"")
                }
            }
        }

        // Remove invalid resource URLs
        if (validatedManifest.readingOrder != null) {
            // After this step and the next two, every remaining readingOrder, resources and links
            // entry resolved once against the base URL.
            validatedManifest.readingOrder = removeInvalidUrls(validatedManifest.readingOrder!!, manifestBaseUrl, "readingOrder")
        }

        validatedManifest.resources = removeInvalidUrls(validatedManifest.resources, manifestBaseUrl, "resources")
        validatedManifest.links = removeInvalidUrls(validatedManifest.links, manifestBaseUrl, "links")

        // Remove invalid URLs from the "url" property
        validatedManifest.url?.let { urls ->
            val validUrls = mutableListOf<String>()

            // Same resolve-as-check rule as removeInvalidUrls, applied to plain strings. Valid
            // URLs keep their order.
            for (url in urls) {
                try {
                    UrlUtils.resolveUrl(url, manifestBaseUrl)
                    validUrls.add(url)
                } catch (e: Exception) {
          reportError("url", "Removed invalid resource URL: \"$url\"")
                }
            }

            validatedManifest.url = validUrls
        }

        // Check reading order, remove the fragment when it holds a "t" selector
        validatedManifest.readingOrder?.let { readingOrder ->
            val validReadingOrder = mutableListOf<LinkedResource>()

            for (resource in readingOrder) {
                val url = resource.url
                // The URL is resolved against the manifest base so that relative URLs also expose
                // their fragment.
                val resolvedUrl = UrlUtils.resolveUrl(url, manifestBaseUrl)
                val fragment = resolvedUrl.getFragment()

                if (fragment != null) {
                    val hasTimeSelector = try {
                        // The fragment is parsed as key/value pairs. For example,
                        // "track.mp3#t=10,20" yields the key "t" and is treated as a time
                        // selector, while "#intro" yields no "t" key and is left alone.
                        val decodedFragment = UrlUtils.parseQuery(fragment)

                        decodedFragment.isNotEmpty() && decodedFragment.any { it.key == "t" }
          } catch (_: Exception) {
                        // A fragment that cannot be parsed is only logged, not reported, and is
                        // treated as having no time selector.
                        logger.logMessage("Failed to decode fragment: $fragment")
                        false
                    }

                    if (hasTimeSelector) {
                        val newUrl = UrlUtils.stripFragment(resolvedUrl)
                        reportError("readingOrder", "Removed fragment selectors from resource URL: \"$url\"")
                        // The item's URL is replaced by the absolute resolved URL without its
                        // fragment, not by the original relative text.
                        resource.url = newUrl
                    }
                }

                validReadingOrder.add(resource)
            }

            validatedManifest.readingOrder = validReadingOrder
        }

        // Validate reading order and resources for duplicates
        val uniqueReadingOrder = mutableSetOf<String>()

        // The comparison key is the resolved URL with its path normalized and its fragment
        // stripped. For example, "a.html#x" and "./a.html" give the same key. Duplicates are only
        // reported here and stay in readingOrder.
        for (resource in (validatedManifest.readingOrder ?: mutableListOf())) {
            val url = resource.url
            val resolvedUrl = UrlUtils.stripFragment(UrlUtils.normalizePath(UrlUtils.resolveUrl(url, manifestBaseUrl)))

            if (uniqueReadingOrder.contains(resolvedUrl)) {
                reportError("readingOrder", "contains duplicate URL: $url")
        } else {
            uniqueReadingOrder.add(resolvedUrl)
            }
        }

        // Validate resources for duplicates
        val uniqueResources = mutableSetOf<String>()

    // Resources get their own set, so a URL that appears in both readingOrder and resources is not
    // reported here.
    for (resource in validatedManifest.resources) {
            val url = resource.url
            val resolvedUrl = UrlUtils.stripFragment(UrlUtils.normalizePath(UrlUtils.resolveUrl(url, manifestBaseUrl)))

            if (uniqueResources.contains(resolvedUrl)) {
                reportError("resources", "contains duplicate URL: $url")
        } else {
            uniqueResources.add(resolvedUrl)
            }
        }

        // Check for duplicates between readingOrder/resources and links
    for (i in validatedManifest.links.size - 1 downTo 0) {
            val url = validatedManifest.links[i].url
            val resolvedUrl = UrlUtils.stripFragment(UrlUtils.normalizePath(UrlUtils.resolveUrl(url, manifestBaseUrl)))

            if (uniqueReadingOrder.contains(resolvedUrl)) {
        reportError("links", "The URL \"$url\" was removed from links because it already appears in \"readingOrder\"")
                validatedManifest.links.removeAt(i)
            } else if (uniqueResources.contains(resolvedUrl)) {
        reportError("links", "The URL \"$url\" was removed from links because it already appears in \"resources\"")
                validatedManifest.links.removeAt(i)
            }
        }

        // Check identifier
        if (validatedManifest.id == null) {
            reportError("id", "Property is missing.")
        } else {
            try {
                // URI throws on bad syntax, and require throws when the URI has no scheme. Both
                // are caught. For example, "urn:isbn:123" is absolute and kept, while "book-1" is
                // relative and set to null.
                require(java.net.URI(validatedManifest.id).isAbsolute)
      } catch (_: Exception) {
        reportError("id", "Property removed because it is not a valid URL. Got: \"${validatedManifest.id}\"")
                validatedManifest.id = null
            }
        }

        // -1.0 marks that there is no valid declared duration, which turns off the total-duration
        // comparison further down.
        var parsedDurationMs = -1.0

        // Check duration format
        if (validatedManifest.duration != null) {
            // Accepts ISO 8601 durations such as "PT1H30M" or "P1DT2.5S". The (?!$) rejects a bare
            // "P", and T(?=\d) rejects a "T" with nothing after it.
            val durationRegex = Regex("^P(?!$)(\\d+(?:\\.\\d+)?Y)?(\\d+(?:\\.\\d+)?M)?(\\d+(?:\\.\\d+)?W)?(\\d+(?:\\.\\d+)?D)?(T(?=\\d)(\\d+(?:\\.\\d+)?H)?(\\d+(?:\\.\\d+)?M)?(\\d+(?:\\.\\d+)?S)?)?$")

            if (!validatedManifest.duration!!.matches(durationRegex)) {
                reportError("duration", "Invalid ISO 8601 duration: ${validatedManifest.duration}")
                validatedManifest.duration = null
            } else {
          // Parsed only after the pattern has matched, so the string passed to parseIsoDuration is
          // always well formed.
          parsedDurationMs = IsoTimeUtils.parseIsoDuration(validatedManifest.duration!!)
            }
        }

        // Validate duration in reading order
        var linearResourcesDuration = 0.0
        validatedManifest.readingOrder?.let { readingOrder ->
      for (resource in readingOrder) {
                val urlStr = resource.url
                // An invalid item duration is set to null and left out of the sum. A missing
                // duration is reported only when the audiobooks profile is declared.
                if (resource.duration != null) {
                    val durationRegex = Regex("^P(?!$)(\\d+(?:\\.\\d+)?Y)?(\\d+(?:\\.\\d+)?M)?(\\d+(?:\\.\\d+)?W)?(\\d+(?:\\.\\d+)?D)?(T(?=\\d)(\\d+(?:\\.\\d+)?H)?(\\d+(?:\\.\\d+)?M)?(\\d+(?:\\.\\d+)?S)?)?$")
                    if (!resource.duration!!.matches(durationRegex)) {
            reportError("readingOrder", "\"readingOrder\" - Invalid ISO 8601 duration for resource \"$urlStr\": ${resource.duration}")
                        resource.duration = null
                    } else {
            linearResourcesDuration += IsoTimeUtils.parseIsoDuration(resource.duration!!)
                    }
                } else {
                    if (validatedManifest.conformsTo.contains("https://www.w3.org/TR/audiobooks/")) {
              reportError("readingOrder", "Duration missing for resource \"$urlStr\"")
                    }
                }
            }
        }

        // A tolerance of 1000 units, which is one second if the values are milliseconds, as the
        // /1000 rounding in the message implies. For example, a declared 3600000 against a sum of
        // 3601500 differs by 1500, so the error is reported as 3602 against 3600.
        if (parsedDurationMs != -1.0 && abs(linearResourcesDuration - parsedDurationMs) > 1000) {
      reportError(
                "duration",
                "The sum of the readingOrder items' duration (${(linearResourcesDuration / 1000).roundToInt()}) " +
                        "does not match the declared total duration (${(parsedDurationMs / 1000).roundToInt()})."
            )
        }

        // Validate durations for resources and links
        val durationRegex = Regex("^P(?!$)(\\d+(?:\\.\\d+)?Y)?(\\d+(?:\\.\\d+)?M)?(\\d+(?:\\.\\d+)?W)?(\\d+(?:\\.\\d+)?D)?(T(?=\\d)(\\d+(?:\\.\\d+)?H)?(\\d+(?:\\.\\d+)?M)?(\\d+(?:\\.\\d+)?S)?)?$")

    // Durations in resources and links are checked and cleared, but they are never added to the
    // total.
    for (resource in validatedManifest.resources) {
            resource.duration?.let { duration ->
                if (!duration.matches(durationRegex)) {
                    resource.duration = null
          reportError("resources", "Invalid ISO 8601 duration for resource \"${resource.url}\": $duration")
                }
            }
        }

    for (link in validatedManifest.links) {
            link.duration?.let { duration ->
                if (!duration.matches(durationRegex)) {
                    link.duration = null
          reportError("links", "Invalid ISO 8601 duration for resource \"${link.url}\": $duration")
                }
            }
        }

        // Validate ISO 8601 dates
        validatedManifest.dateModified?.let { date ->
            if (!IsoTimeUtils.isValidDate(date)) {
        reportError("dateModified", "Invalid date format: $date")
                validatedManifest.dateModified = null
            }
        }

        validatedManifest.datePublished?.let { date ->
            if (!IsoTimeUtils.isValidDate(date)) {
        reportError("datePublished", "Invalid date format: ${validatedManifest.datePublished}")
                validatedManifest.datePublished = null
            }
        }

        // Validate readingProgression
        val validReadingProgressions = listOf("ltr", "rtl")
        // Lowercased only for the comparison. "RTL" passes, and the original casing is kept in the
        // manifest.
        val readingProgression = validatedManifest.readingProgression?.lowercase()

        if (readingProgression != null && !validReadingProgressions.contains(readingProgression)) {
      reportError("readingProgression", "Must be either \"ltr\" or \"rtl\". Got: \"${validatedManifest.readingProgression}\"")
            validatedManifest.readingProgression = null
        }

        // Check links for specific relations
        val validRels = listOf("cover", "pagelist", "contents")

    // The loop runs backwards because matching links are removed. A link with no rel is reported
    // but kept.
    for (i in validatedManifest.links.size - 1 downTo 0) {
            val link = validatedManifest.links[i]
            val rels = link.rel

            if (rels != null) {
                var foundRel = ""
                // any() stops at the first match, so foundRel holds the first reserved rel in its
                // original casing.
                val hasValidRel = rels.any { rel ->
                    val lowerRel = rel.lowercase()
                    if (validRels.contains(lowerRel)) {
                        foundRel = rel
                        true
                    } else {
                        false
                    }
                }

                if (hasValidRel) {
          reportError("links", "Must not include cover, pagelist or contents. Removed link \"${link.url}\" with rel: \"$foundRel\"")
                    validatedManifest.links.removeAt(i)
                }
            } else {
        reportError("links", "The link \"${link.url}\" is missing a \"rel\" attribute.")
            }
        }

        // Run the shared resource list check on readingOrder and resources
    val resourceListChecker = ResourceListChecker(this, Ref.BooleanRef())
        resourceListChecker.invoke(validatedManifest.readingOrder ?: mutableListOf(), "readingOrder")
        resourceListChecker.invoke(validatedManifest.resources, "resources")

        // Check for multiple pagelist relations
        var hasPagelist = false

        (validatedManifest.readingOrder ?: mutableListOf()).plus(validatedManifest.resources).forEach { resource ->
            if (LinkRelations.hasRelation(resource, "pagelist")) {
                // The first "pagelist" resource across readingOrder and resources sets the flag.
                // Each later one is reported, and none are removed.
                if (hasPagelist) {
            reportError(null, "Manifest should not contain multiple \"pagelist\" resources.")
                } else {
                    hasPagelist = true
                }
            }
        }

        // Check for manifest with conformsTo audiobook, but a TOC is not found on the entry page
        var hasToc = false

        if (validatedManifest.conformsTo.contains("https://www.w3.org/TR/audiobooks/")) {
            // Under the audiobooks profile, any element with role doc-toc on the entry page counts
            // as the table of contents. An element with empty HTML still counts, because html()
            // returns non-null.
            val listNodes = manifestSource?.document?.select("[role=doc-toc]")
            val listHtml = listNodes?.first()?.html()
            hasToc = listHtml != null
        }

        (validatedManifest.readingOrder ?: mutableListOf()).plus(validatedManifest.resources).forEach { resource ->
            if (LinkRelations.hasRelation(resource, "contents")) {
                // hasToc may already be true from the entry page. In that case, an entry-page TOC
                // plus one "contents" resource is reported as multiple.
                if (hasToc) {
          reportError(null, "Manifest should not contain multiple \"contents\" resources.")
                } else {
                    hasToc = true
                }
            }
        }

        if (validatedManifest.conformsTo.contains("https://www.w3.org/TR/audiobooks/") && !hasToc) {
      reportError(null, "Table of contents not found")
        }

        // Derive "uniqueResources" from readingOrder and resources
        val derivedUniqueResources = mutableSetOf<String>()

        (validatedManifest.readingOrder ?: mutableListOf()).forEach { resource ->
            val resourceUrl = UrlUtils.stripFragment(UrlUtils.normalizePath(UrlUtils.resolveUrl(resource.url, manifestBaseUrl)))
            // Uses the same normalized key as the duplicate checks, and the set removes repeats
            // across both lists.
            derivedUniqueResources.add(resourceUrl)
        }

        validatedManifest.resources.forEach { resource ->
            val resourceUrl = UrlUtils.stripFragment(UrlUtils.normalizePath(UrlUtils.resolveUrl(resource.url, manifestBaseUrl)))
            derivedUniqueResources.add(resourceUrl)
        }

        // Sorted as plain strings, so the order is stable no matter how the input lists are
        // ordered.
        validatedManifest.uniqueResources = derivedUniqueResources.sorted().toMutableList()

        // Ensure that the entry page is included either in "resources" or "readingOrder"
        manifestSource?.let { source ->
            val entryUrl = UrlUtils.stripFragment(source.url)

            var hasUrlInReadingOrder = false
            for (resource in (validatedManifest.readingOrder ?: mutableListOf())) {
                try {
                    if (UrlUtils.stripFragment(UrlUtils.normalizePath(UrlUtils.resolveUrl(resource.url, manifestBaseUrl))) == entryUrl) {
                        hasUrlInReadingOrder = true
                    }
                } catch (e: Exception) {
          // A resolution failure here is reported without removing the item. The loop then goes on
          // to the remaining items.
          reportError("readingOrder", "Invalid resource URL found: ${resource.url}")
                }
            }

            var hasUrlInResources = false
            for (resource in validatedManifest.resources) {
                try {
                    if (UrlUtils.stripFragment(UrlUtils.normalizePath(UrlUtils.resolveUrl(resource.url, manifestBaseUrl))) == entryUrl) {
                        hasUrlInResources = true
                    }
                } catch (e: Exception) {
          reportError("resources", "Invalid resource URL found: ${resource.url}")
                }
            }

            // When the entry page is in neither list, it is only reported, not added.
            if (!hasUrlInReadingOrder && !hasUrlInResources) {
        reportError(null, "Entry page URL not found in either \"resources\" or \"readingOrder\"")
            }
        }

        // Ensure that the manifest has the "name" property (defaulting to the "Primary Entry Page" title), and ensure "type" is defined
        if (validatedManifest.name == null) {
            // A null name becomes an empty list so that the fallbacks below can append to it.
            validatedManifest.name = mutableListOf()
        }

        // The fallback name comes from the entry page's first title element. The html element's
        // lang and dir supply its language and direction.
        if (validatedManifest.name!!.isEmpty() && manifestSource != null) {
            val langAttr = manifestSource.document.getElementsByTag("html").first()?.attr("lang")
            val dir = manifestSource.document.getElementsByTag("html").first()?.attr("dir")
            val title = manifestSource.document.getElementsByTag("title").first()?.html()

            if (title != null) {
                // Any dir other than "ltr" or "rtl" becomes null. The direction is the enum entry
                // whose value matches, or null if none does.
                val validDir = if (dir == "ltr" || dir == "rtl") dir else null
                val direction = WpLocalizableStringDirection.values().firstOrNull { it.value == validDir }
                validatedManifest.name!!.add(WpLocalizableString(direction, langAttr, title))
            }
        }

        // Reached when there is no name and no entry-page title. A fixed English title is then
        // added, so the output name is never empty.
        if (validatedManifest.name!!.isEmpty()) {
            reportError("name", "Property is missing and no \"Primary Entry Page\" title is available. Defaulting \"name\" to \"Untitled Publication\"")
            validatedManifest.name!!.add(WpLocalizableString(WpLocalizableStringDirection.LTR, "en", "Untitled Publication"))
        }

        if (validatedManifest.conformsTo.contains("https://www.w3.org/TR/audiobooks/")) {
            // Check all the recommended properties for audiobooks

            val recommendedProps = listOf(
        "abridged", "accessibilityFeature", "accessibilityHazard", "accessibilitySummary",
        "accessMode", "accessModeSufficient", "author", "duration", "dateModified",
        "datePublished", "id", "inLanguage", "readBy", "readingProgression", "resources",
        "type", "url"
      )

            // Reflection looks over the fields declared on ManifestData and reports each
            // recommended field whose value is null. An empty list is not null, so it isn't
            // reported. Fields that earlier steps set to null, such as an invalid id, duration or
            // date, are reported here as missing.
            ManifestData::class.java.declaredFields.forEach { prop ->
                prop.isAccessible = true
                val propKey = prop.name

                if (recommendedProps.contains(propKey)) {
                    if (prop.get(validatedManifest) == null) {
            reportError(propKey, "Recommended property missing.")
                    }
                }
            }

            // Check for "cover" rel in resources and readingOrder
            val coverInResources = validatedManifest.resources.any { LinkRelations.hasRelation(it, "cover") }
            // One "cover" relation in either list is enough to pass this check.
            val coverInReadingOrder = (validatedManifest.readingOrder ?: mutableListOf()).any { LinkRelations.hasRelation(it, "cover") }

            if (!coverInResources && !coverInReadingOrder) {
        reportError(null, "Audiobook :: Recommended link relation \"cover\" not found in \"resources\" or \"readingOrder\"")
            }

            // Remove non-audio "readingOrder" items and report if no audio resource is found
            var foundAudioResource = false
            val readingOrder = validatedManifest.readingOrder

            // The loop runs backwards because non-audio items are removed. For example, with
            // formats [audio/mpeg, text/html, none], the text/html item is removed, the item
            // without a format is reported but kept, and an audio item is found.
            for (i in (readingOrder?.size ?: 0) - 1 downTo 0) {
                val readingOrderItem = readingOrder?.get(i)

                if (readingOrderItem != null) {
                    // Check the item has the required encoding format and is an audiobook file
                    if (readingOrderItem.encodingFormat != null) {
                        if (readingOrderItem.encodingFormat!!.startsWith("audio", ignoreCase = true)) {
                            foundAudioResource = true
                        } else {
                            readingOrder?.removeAt(i)
                            reportError(
                "readingOrder",
                                "Removed non-audio resource \"${readingOrderItem.url}\" " +
                                        "with encodingFormat \"${readingOrderItem.encodingFormat}\""
            )
                        }
                    } else {
                        reportError(
            "readingOrder",
                            "Resource with URL \"${readingOrderItem.url}\" is missing the" +
                                    " \"encodingFormat\" property."
          )
                    }
                }
            }

            // Added directly instead of through reportError, and logged with logMessage instead of
            // logWarning.
            if (!foundAudioResource) {
                val error = WpManifestValidationError(
          prop = WpManifestValidationErrorProperty.values().firstOrNull { it.value == "readingOrder" },
                    error = "Must contain at least one audio resource."
                )
        validationErrors.add(error)
        logger.logMessage(WpPublicationException(ErrorCode.INVALID_MANIFEST, "Validation error :: readingOrder: Must contain at least one audio resource.").toString())
            }

            // Ensure type is set to at least Audiobook
            if (validatedManifest.type == null) {
                validatedManifest.type = mutableListOf()
            }

            // An existing non-empty type list is kept as it is. "Audiobook" is added only when the
            // list is empty.
            if (validatedManifest.type!!.isEmpty()) {
        validatedManifest.type!!.add("Audiobook")
            }
        } else {
            // Ensure type is set to at least CreativeWork

            if (validatedManifest.type == null) {
                validatedManifest.type = mutableListOf()
            }

            // Outside the audiobooks profile, an empty type list defaults to "CreativeWork".
            if (validatedManifest.type!!.isEmpty()) {
        validatedManifest.type!!.add("CreativeWork")
            }
        }

    // Each list is converted only after all removals above, so the output reflects the repaired
    // manifest.
    val resources = validatedManifest.resources.map { it.toResource() }
        val readingOrder = (validatedManifest.readingOrder ?: mutableListOf()).map { it.toResource() }
        val links = validatedManifest.links.map { it.toResource() }
        val name = validatedManifest.name ?: mutableListOf()
        val types = validatedManifest.type ?: mutableListOf()
        // These fallbacks keep the WpManifestData lists non-null. Earlier steps have already
        // filled name, type and uniqueResources.
        val uniqueResourceUrls = validatedManifest.uniqueResources ?: mutableListOf()

        val mappedManifest = WpManifestData(
            abridged = validatedManifest.abridged,
            accessMode = validatedManifest.accessMode,
            accessModeSufficient = validatedManifest.accessModeSufficient,
            accessibilityFeature = validatedManifest.accessibilityFeature,
            accessibilityHazard = validatedManifest.accessibilityHazard,
            accessibilitySummary = validatedManifest.accessibilitySummary,
            artist = validatedManifest.artist,
            author = validatedManifest.author,
            colorist = validatedManifest.colorist,
            conformsTo = validatedManifest.conformsTo,
            contributor = validatedManifest.contributor,
            creator = validatedManifest.creator,
            dateModified = validatedManifest.dateModified,
            datePublished = validatedManifest.datePublished,
            direction = validatedManifest.direction,
            duration = validatedManifest.duration,
            editor = validatedManifest.editor,
            extraProperties = validatedManifest.extraProperties,
            id = validatedManifest.id,
            illustrator = validatedManifest.illustrator,
            inLanguage = validatedManifest.inLanguage,
            inker = validatedManifest.inker,
            letterer = validatedManifest.letterer,
            links = links,
            name = name,
            penciler = validatedManifest.penciler,
            publisher = validatedManifest.publisher,
            readBy = validatedManifest.readBy,
            readingOrder = validatedManifest.readingOrder?.let { readingOrder } ?: emptyList(),
            readingProgression = validatedManifest.readingProgression,
            resources = resources,
            translator = validatedManifest.translator,
            type = types,
            uniqueResources = uniqueResourceUrls,
            url = validatedManifest.url
        )

    // errors holds every problem found during this call, in the order it was reported.
    return ValidationResult(data = mappedManifest, errors = validationErrors)
    }
}
