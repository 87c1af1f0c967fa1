/*
 * Builds and serves the navigation tree of a publication. NavigationFactory.createNavigation
 * either fetches and parses the navigation document the publication points to, or, when there is
 * none, builds a flat table of contents from spine titles. Either way it wraps the resulting
 * collections in a PublicationNavigation. That class indexes the items by id once, by passing
 * itself to buildNavigationItemsMap, so getNavigationItemById is a plain map lookup.
 */
package app.hashing

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.buildNavigationItemsMap
import com.telnetro.readingsystem.formatadapter.wpaudiobook.AudioPublicationErrorType
import com.telnetro.readingsystem.formatadapter.wpaudiobook.AudioPublicationException
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioDocument
import org.jsoup.Jsoup

/**
 * Implementation of the `ReaderPublicationNavigation` interface.
 */
class PublicationNavigation(

        /**
         * Collection of navigation collections.
         */
        override val navigationCollections: List<NavigationCollection>,

        /**
         * Hash signature for the publication.
         */
        private val publicationHashSignature: String,
) : ReaderPublicationNavigation {
    /**
     * Runs during construction, after navigationCollections has been assigned from the
     * constructor, so the map reflects the collections passed in and is never rebuilt.
     */
    private val itemsById = buildNavigationItemsMap(this)

    /**
     * Navigation item by id.
     *
     * @param id The id of the item to lookup.
     * @returns A `ReaderPublicationNavigationItem` instance for the provided id, or `null`
     * if no item could be found for the provided id.
     */
    override fun getNavigationItemById(id: Int): ReaderPublicationNavigationItem? {
        return itemsById[id]
    }

    object NavigationFactory {
        /**
         * Create publication navigation from the Miledex resource.
         */
        fun createNavigation(
                publication: WpPublication,
                spine: List<WpAudioDocument>,
        ): TelnetroResult<PublicationNavigation> {
            // When a navigation url exists, this branch always returns, either with success or
            // with an error; the spine fallback below runs only when the url is null. Any
            // exception from fetching, decoding or parsing becomes an INVALID_NAVIGATION_DOCUMENT
            // error, without the original exception.
            publication.navigationResourceUrl?.let { navigationUrl ->
                try {
                    val response = publication.resourceProvider
                        .fetch(navigationUrl.toString())
                    // The bytes are decoded as UTF-8, and the response's own metadata url is given
                    // to Jsoup as the base uri, so relative links resolve against the location the
                    // document actually came from.
                    val navigationDocument = Jsoup.parse(
                        response.asBytes().toString(Charsets.UTF_8),
                        response.metadata.url
                    )

                    val parser = NavigationParser(navigationDocument, navigationUrl, spine, publication.hashSignature)
                    val tocCollection = parser.parseToc()

                    return TelnetroResult.Success(
                        PublicationNavigation(
                            navigationCollections = tocCollection,
                            publicationHashSignature = publication.hashSignature
                        )
                    )
                } catch (e: Exception) {
                    return TelnetroResult.Error(
                        AudioPublicationException(
                            type = AudioPublicationErrorType.INVALID_NAVIGATION_DOCUMENT,
                            message = "The publication does not have a valid navigation document",
                        )
                    )
                }
            }

            // Without a navigation document, the table of contents is built from the spine titles.
            val hashSignature = publication.hashSignature
            // Spine documents whose first name has no value, or that have no name list, are
            // skipped, but each entry keeps its spine index. Example: in a three-document spine
            // where the second has no title, entries are built for indexes 0 and 2.
            val tocItems = spine.mapIndexedNotNull { spineIndex, spineDoc ->
                spineDoc.linkedResource.name?.get(0)?.value?.let { title ->
                    TocEntry(
                        spineIndex,
                        0,
                        emptyList(),
                        null,
                        spineIndex,
                        title,
                        hashSignature
                    )
                }
            }

            // If no spine document yields a title, the function returns an error instead of an
            // empty navigation; the else branch exits early.
            val collections = if (tocItems.isNotEmpty()) {
                listOf(
                    NavigationCollection(
                        children = tocItems,
                        id = null,
                        hashSignature = hashSignature,
                        type = NavigationCollectionType.TOC
                    )
                )
            } else {
                return TelnetroResult.Error(
                    AudioPublicationException(
                        type = AudioPublicationErrorType.INVALID_NAVIGATION_DOCUMENT,
                        message = "The publication does not have any navigation document"
                    )
                )
            }

            return TelnetroResult.Success(
                PublicationNavigation(
                    navigationCollections = collections,
                    publicationHashSignature = hashSignature
                )
            )
        }
    }
}
