/*
 * Holds one navigation collection of a publication: its top-level items, index, optional title and
 * type, exposed through the reading system's collection interface.
 */
package app.navigation

import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollection

class NavigationCollection(
    override val children: List<NavigationItem>,
    override val index: Int,
    override val title: String?,
    override val type: NavigationCollectionType
) : ReaderPublicationNavigationCollection
