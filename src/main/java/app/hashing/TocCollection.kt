/*
 * Wraps the parsed top-level TOC entries with their heading title and collection type for the
 * reading system.
 */
package app.hashing

import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollection

class TocCollection(children: ArrayList<TocEntry>, override val title: String?, override val type: NavigationCollectionType, private val publicationHashSignature: String):
  ReaderPublicationNavigationCollection {
  override val children: List<TocEntry> = children
  override val index = 0
}
