package app.manifest

import android.net.Uri
import org.jsoup.nodes.Document

/**
 * Pairs the primary entry page URL with its parsed HTML, which is later searched for a table of
 * contents.
 */
data class WpPublicationEntryPage(
    /** URL for the primary entry page */
    val url: Uri,

    /** jsoup document for the primary entry page */
    val document: Document
)
