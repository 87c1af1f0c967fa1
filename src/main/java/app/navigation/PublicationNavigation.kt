/*
 * Holds a publication's navigation collections and answers lookups of navigation items by numeric
 * id. The factory rebuilds web-client navigation data as NavigationItem trees, giving every item
 * the single spine index passed in. Construction then indexes the finished collections through
 * buildNavigationItemsMap, so callers get the tree and the id lookup from one object.
 */
package app.navigation

import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.WebClientReaderPublicationNavigationData
import com.telnetro.readingsystem.base.buildNavigationItemsMap

class PublicationNavigation(override val navigationCollections: List<NavigationCollection>) :
    ReaderPublicationNavigation {

    /**
     * Built once during construction from this instance's navigationCollections, so it is not
     * refreshed afterwards.
     */
    private val navigationItemsById = buildNavigationItemsMap(this)

    override fun getNavigationItemById(id: Int): ReaderPublicationNavigationItem? =
        navigationItemsById[id]

    companion object NavigationFactory {
        fun fromData(publicationNavigationData: WebClientReaderPublicationNavigationData, spineIndex: Int): PublicationNavigation {
            // Top-level items and their children are built inline with the constructor, and from
            // the grandchildren down NavigationItem.fromData does the work recursively. Every
            // level copies the same fields with the same spine index, so the result has the same
            // shape as calling fromData on each top-level item.
            val navigationCollections = publicationNavigationData.navigationCollections.map { navigationCollection ->
                val topLevelItems = navigationCollection.children.map { navigationItem ->
                    val containedItems = navigationItem.children.map { containedItem ->
                        val lastLevelItems = containedItem.children.map {
                            NavigationItem.NavigationItemFactory.fromData(it, spineIndex)
                        }

                        NavigationItem(
                            spineIndex,
                            lastLevelItems,
                            containedItem.href,
                            containedItem.id,
                            containedItem.isTargetingReaderDocumentInSpine,
                            containedItem.locator,
                            containedItem.parentId,
                            containedItem.textContent
                        )
                    }

                    NavigationItem(
                        spineIndex,
                        containedItems,
                        navigationItem.href,
                        navigationItem.id,
                        navigationItem.isTargetingReaderDocumentInSpine,
                        navigationItem.locator,
                        navigationItem.parentId,
                        navigationItem.textContent
                    )
                }

                NavigationCollection(
                    topLevelItems,
                    navigationCollection.index,
                    navigationCollection.title,
                    navigationCollection.type
                )
            }

            // Constructing the navigation here also builds the id lookup map from the new
            // collections.
            return PublicationNavigation(navigationCollections)
        }
    }
}
