/*
 * One table-of-contents node holding its text, href, children and whether it targets a spine
 * document.
 */
package app.hashing

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem

class TocEntry(private val spineIndex: Int?, private val order: Int, override val children: List<TocEntry>, override val href: String?, override val id: Int, override val textContent: String, val publicationHashSignature: String): ReaderPublicationNavigationItem {
  /**
   * Children are constructed first, so each parent assigns its id to them here.
   */
  init { for(child in children) child.parentId = id }
  override var parentId: Int? = null
  override val isTargetingReaderDocumentInSpine = spineIndex != null
  override val locator: SimpleLocatorData? = null
}
