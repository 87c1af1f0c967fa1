/*
 * Represents one entry of a publication's navigation tree and builds that tree from web-client
 * item data. The factory converts an item and, recursively, all its descendants, stamping each one
 * with the same spine index passed in by the caller.
 */
package app.navigation

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.WebClientReaderPublicationNavigationItemData

class NavigationItem(
    val spineIndex: Int,
    override val children: List<NavigationItem>,
    override val href: String?,
    override val id: Int,
    override val isTargetingReaderDocumentInSpine: Boolean,
    override val locator: SimpleLocatorData?,
    override val parentId: Int?,
    override val textContent: String
) : ReaderPublicationNavigationItem {

    companion object NavigationItemFactory {
        fun fromData(
            navigationItemData: WebClientReaderPublicationNavigationItemData,
            spineIndex: Int
        ): NavigationItem {
            // Recursion depth follows the nesting of the data, and an item without children gets
            // an empty list.
            val children = navigationItemData.children.map {
                fromData(it, spineIndex)
            }

            // The parent id is copied from the data as given, not derived from the recursion, so
            // each child keeps whatever parent link the data holds.
            return NavigationItem(
                spineIndex,
                children,
                navigationItemData.href,
                navigationItemData.id,
                navigationItemData.isTargetingReaderDocumentInSpine,
                navigationItemData.locator,
                navigationItemData.parentId,
                navigationItemData.textContent
            )
        }
    }
}
