/*
 * Holds a publication's navigation collections and answers lookups by item id. The factory
 * converts incoming ReaderPublicationNavigation data into NavigationCollection and NavigationItem
 * objects. The constructor then builds an id map with buildNavigationItemsMap, so
 * getNavigationItemById is a plain map lookup.
 */
package app.navigation2

import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.buildNavigationItemsMap

class PublicationNavigation(
    override val navigationCollections: ArrayList<NavigationCollection>,
    private val publicationHashSignature: String,
) : ReaderPublicationNavigation {
    /**
     * Computed from this during construction. Constructor properties are assigned before body
     * initializers run, so navigationCollections is already set when the map is built.
     */
    private val itemsById = buildNavigationItemsMap(this)

    /**
     * Returns null when the map has no entry for id.
     */
    override fun getNavigationItemById(id: Int): ReaderPublicationNavigationItem? {
        return itemsById[id]
    }

    object PublicationNavigationFactory {
        fun create(
            publicationNavigationData: ReaderPublicationNavigation,
            publicationHashSignature: String,
        ): PublicationNavigation {
            // Below each collection, the item, child and grandchild levels are built inline. Their
            // positional NavigationItem arguments follow constructor order: href, id, textContent,
            // locator, isTargetingReaderDocumentInSpine, parentId, hash signature. From the
            // great-grandchild level down, NavigationItemFactory.create recurses with the same
            // field mapping, so trees of any depth are copied. A collection with no items yields
            // an empty children list.
            val navigationCollections = publicationNavigationData.navigationCollections.map { navCollection ->
                NavigationCollection(
                    navCollection.children.map { navItem ->
                        NavigationItem(
                            navItem.children.map { childNavItem ->
                                NavigationItem(
                                    childNavItem.children.map { grandChildNavItem ->
                                        NavigationItem(
                                            grandChildNavItem.children.map { greatGrandChildNavItem ->
                                                NavigationItem.NavigationItemFactory.create(
                                                    greatGrandChildNavItem,
                                                    publicationHashSignature,
                                                )
                                            }.toCollection(ArrayList()),
                                            grandChildNavItem.href, grandChildNavItem.id, grandChildNavItem.textContent,
                                            grandChildNavItem.locator, grandChildNavItem.isTargetingReaderDocumentInSpine,
                                            grandChildNavItem.parentId, publicationHashSignature,
                                        )
                                    }.toCollection(ArrayList()),
                                    childNavItem.href, childNavItem.id, childNavItem.textContent,
                                    childNavItem.locator, childNavItem.isTargetingReaderDocumentInSpine,
                                    childNavItem.parentId, publicationHashSignature,
                                )
                            }.toCollection(ArrayList()),
                            navItem.href,
                            navItem.id,
                            navItem.textContent,
                            navItem.locator,
                            navItem.isTargetingReaderDocumentInSpine,
                            navItem.parentId,
                            publicationHashSignature,
                        )
                    }.toCollection(ArrayList()),
                    navCollection.index,
                    navCollection.title,
                    navCollection.type,
                    publicationHashSignature,
                )
            }.toCollection(ArrayList())

            // Example: one collection with a single item that has one child yields one
            // NavigationCollection. It holds one NavigationItem whose children list contains one
            // NavigationItem.
            return PublicationNavigation(
                navigationCollections = navigationCollections,
                publicationHashSignature = publicationHashSignature,
            )
        }
    }
}
