/*
 * Holds one navigation collection of the publication: its top-level items, position index,
 * optional title and collection type.
 */
package app.navigation2

import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollection

class NavigationCollection
    (
    override val children: ArrayList<NavigationItem>,
    override val index: Int,
    override val title: String?,
    override val type: NavigationCollectionType,
    publicationHashSignature: String,
) : ReaderPublicationNavigationCollection
