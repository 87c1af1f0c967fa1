/*
 * Builds the table of contents from an HTML navigation document. parseToc walks the first doc-toc
 * element, skips sectioning roots and hidden elements, and takes the first heading as the title
 * and the first ol or ul as the list. parseList turns each visible li into a TocEntry. It recurses
 * into nested ol lists and resolves each href against the base URL to find its spine document.
 */
package app.hashing

import android.net.Uri
import app.bridge2.ConsoleLogSink
import app.bridge2.LogcatLogger
import app.manifest.LinkHeaderParser
import app.manifest.UrlUtils
import app.navigation.NodeWalker
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollection
import com.telnetro.readingsystem.formatadapter.wpaudiobook.AudioPublicationErrorType
import com.telnetro.readingsystem.formatadapter.wpaudiobook.AudioPublicationException
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpAudioDocument
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node

class TocParser(val navDocument: Document, private val navDocUrl: Uri, private val spine: List<WpAudioDocument>, val publicationHashSignature: String, private val logger: ConsoleLogSink = LogcatLogger) {
  /**
   * All recursive parseList calls share this counter and it is never reset, so a parent li takes a
   * lower id than its descendants and a second parseToc continues the numbering.
   */
  private var nextId = 1

  fun parseToc(): ArrayList<ReaderPublicationNavigationCollection> = ArrayList<ReaderPublicationNavigationCollection>().apply {
    val root = navDocument.select("[role=\"doc-toc\"]").first()
    if (root != null) {
      val collectionType = NavigationCollectionType.TOC
      val walker = NodeWalker(root, this@TocParser::isPartOfToc)
      walker.lastNode = root
      walker.walk { node -> isPartOfToc(node) || node == root }
      val href = navDocument.getElementsByTag("base").first()?.attr("href")
      // Without a base tag, or when resolving or encoding it throws, hrefs resolve against the nav
      // document URL.
      val baseUri = href?.let { try { UrlUtils.encodePathSegments(UrlUtils.resolveUrl(it, navDocUrl)) } catch(e:Exception) { navDocUrl } } ?: navDocUrl
      val headerRegex = "h[1-6]".toRegex()
      var title: String? = null
      var list: ArrayList<TocEntry>? = null
      // The loop ends at the first ol or ul, and only a heading met before it can become the
      // title.
      while (walker.currentNode != null && list == null) {
        val element = walker.currentNode as Element
        val tag = element.tagName()
        if (title == null && headerRegex.containsMatchIn(tag)) {
          title = element.text()
        } else if (tag == "ol" || tag == "ul") {
          list = parseList(baseUri, element)
        }
        walker.walk { isPartOfToc(it) }
      }
      if(list != null) this.add(TocCollection(list, title, collectionType, publicationHashSignature))
    }
  }

  /**
   * Gives null rather than an empty list, so an ol with no usable items leaves the caller's
   * children unset.
   */
  private fun parseList(baseUri: Uri, list: Element): ArrayList<TocEntry>? = ArrayList<TocEntry>().apply {
    for (element in list.children()) {
      val entry = if (element.tagName() == "li" && !element.hasAttr("hidden")) {
        val id = nextId++
        var text: String? = null
        var children: List<TocEntry>? = null
        var fragmentStart = 0
        var href: String? = null
        var spineIndex: Int? = null

        val walker = NodeWalker(element, this@TocParser::isPartOfToc)
        walker.walk { isPartOfToc(it) }
        // Only the first a supplies text and href, and an ol counts only after that a has been
        // seen.
        while (walker.currentNode != null && children == null) {
          val tag = (walker.currentNode as Element).tagName()
          when {
            text == null && tag == "a" -> {
              text = (walker.currentNode as Element).text()
              if (!text.isNullOrEmpty()) {
                href = (walker.currentNode as Element).attr("href")
                if (!href.isNullOrBlank()) {
                  try {
                    val uri = UrlUtils.encodePathSegments(UrlUtils.resolveUrl(href, baseUri))
                    // The fragment is stripped before comparing, so page.html#x matches a spine
                    // item at page.html, and no match leaves null.
                    spineIndex = this@TocParser.spine.indexOfFirst { it.contentUrl == UrlUtils.stripFragment(uri) }.takeUnless { it < 0 }
                    LinkHeaderParser.parseLinkHeader(uri.fragment)?.let { fragmentStart = it.startMs }
                  } catch (e: Exception) {
                    // A failure here is only logged and the entry is still built.
                    this@TocParser.logger.logWarning(AudioPublicationException(AudioPublicationErrorType.INVALID_URL_IN_PUBLICATION_RESOURCE, "${e} - source=\"${this@TocParser.navDocUrl.path}\", href=\"$href\"").toString())
                  }
                }
              }
            }
            text != null && tag == "ol" -> children = parseList(baseUri, walker.currentNode as Element)
          }
          walker.walk { isPartOfToc(it) }
        }

        // An li without an a is dropped, though its id is already used. Runs of whitespace
        // collapse, so "  Part   1 " becomes "Part 1".
        if (text != null || children != null) TocEntry(spineIndex, fragmentStart, children.orEmpty(), href, id, text?.replace("\\s{2,}".toRegex(), " ")?.trim() ?: "", publicationHashSignature)
        else null
      } else {
        null
      }
      if(entry != null) this.add(entry)
    }
  }.takeUnless { it.isEmpty() }

  // Elements that are neither sectioning roots nor hidden take part in the TOC walk.
  private fun isPartOfToc(node: Node): Boolean = node is Element
    && !node.tagName().matches("^(?:article|aside|nav|section)$".toRegex())
    && !node.tagName().matches("^(?:blockquote|body|details|dialog|fieldset|figure|td)$".toRegex())
    && !node.hasAttr("hidden")
}
