/*
 * Represents one entry of a navigation tree and converts foreign ReaderPublicationNavigationItem
 * data into this type. The factory rebuilds an item recursively, converting each child by calling
 * create again. A whole subtree of any depth therefore becomes NavigationItem objects, all
 * carrying the same publication hash signature.
 */
package app.navigation2

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem

class NavigationItem
    (
    override val children: ArrayList<NavigationItem>,
    override val href: String?,
    override val id: Int,
    override val textContent: String,
    override val locator: SimpleLocatorData?,
    override val isTargetingReaderDocumentInSpine: Boolean,
    override val parentId: Int?,
    private val publicationHashSignature: String,
) : ReaderPublicationNavigationItem {
    object NavigationItemFactory {
        /**
         * Recursion depth equals tree depth, and an item with no children ends it with an empty
         * list. parentId is copied as given, not recomputed from the new parent.
         */
        fun create(
            navigationItemData: ReaderPublicationNavigationItem,
            publicationHashSignature: String,
        ): NavigationItem {
            return NavigationItem(
                children = navigationItemData.children.map { childNavItem ->
                    create(childNavItem, publicationHashSignature)
                }.toCollection(ArrayList()),
                href = navigationItemData.href,
                id = navigationItemData.id,
                textContent = navigationItemData.textContent,
                locator = navigationItemData.locator,
                isTargetingReaderDocumentInSpine = navigationItemData.isTargetingReaderDocumentInSpine,
                parentId = navigationItemData.parentId,
                publicationHashSignature = publicationHashSignature,
            )
        }
    }
}
