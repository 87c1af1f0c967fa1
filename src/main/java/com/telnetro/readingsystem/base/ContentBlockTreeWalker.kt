package com.telnetro.readingsystem.base

import android.util.Log
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * A Walker for walking the content block tree in visual order. (i.e. in the same order as rendered on the page)
 */
class ContentBlockTreeWalker(private val rootNodes: List<ContentBlock>) {
  /**
   * indexStack and listStack always have the same size. Entry i holds the position within the
   * sibling list at depth i.
   */
  private val indexStack = ArrayList<Int>()
  private val listStack = ArrayList<List<ContentBlock>>()
  private var current: ContentBlock? = null

  /**
   * An empty root list leaves current null, so hasNext() is false from the start.
   */
  init {
    if (rootNodes.isNotEmpty()) {
      indexStack.add(0)
      listStack.add(rootNodes)
      current = rootNodes[0]
    }
  }

  fun hasNext(): Boolean {
    return current != null
  }

  /**
   * Returns the current content block in the walk and advances the walker to the next block.
   * If the walker is already at the end, this method will throw an exception. It's important to
   * check hasNext() before calling this method.
   * @returns The current content block in the walk.
   */
  fun next(): ContentBlock {
    val c = current ?: throw TelnetroException("ContentBlockTreeWalker was already at end")
    advanceFrom(c)
    return c
  }

  /**
   * Pre-order walk: children come before the next sibling. Roots [A, B] where A has child A1 are
   * visited as A, A1, B.
   */
  private fun advanceFrom(node: ContentBlock) {
    val children = node.children
    if (children.isNotEmpty()) {
      indexStack.add(0)
      listStack.add(children)
      current = children[0]
      return
    }

    // Stays null if every ancestor level is exhausted, which ends the walk.
    current = null
    var found = false

    while (indexStack.size > 0 && !found) {
      val lastIndex = indexStack.size - 1

      val currentIndex = indexStack[lastIndex]
      val currentList = listStack[lastIndex]

      val newIndex = currentIndex + 1
      if (newIndex < currentList.size) {
        indexStack[lastIndex] = newIndex

        current = currentList[newIndex]
        found = true
      } else {
        // This level has no further sibling, so it is dropped and the parent level is tried next.
        indexStack.removeLastOrNull()
        listStack.removeLastOrNull()
      }
    }
  }

  /**
   * Advances the walker to the given content block node.
   * If the node is not in the currently walked tree, no assumptions can be made about the position of the Walker after the call as it may be anywhere in the tree.
   * @param node The target node.
   */
  fun advanceToNode(node: ContentBlock) {
    // The comparison is by identity. A node that is never reached leaves the walker at the end.
    while (current != null && current !== node) {
      advanceFrom(current!!)
    }

    // If we advance past the end, its still valid as long as the target node belongs to the same tree
    if (current == null && rootNodes.isNotEmpty()) {
      val tree = rootNodes[0].ownerContentBlockTree

      // Verify all rootNodes belong to the same tree
      if (rootNodes.any { it.ownerContentBlockTree !== tree }) {
        if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
          Log.e("TelnetroReaderFramework", "Not all rootNodes used to created this ContentBlockTreeWalker belong to the same ContentBlockTree")
        }
        // The mismatch is only logged, and the walker stays at the end.
        return
      }

      // Verify that the target node belongs to the same tree
      if (node.ownerContentBlockTree !== tree) {
        if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
          Log.e("TelnetroReaderFramework", "ContentBlockWalker.advanceToNode(node: ContentBlock) Called with a node from an unrelated ContentBlockTree")
        }
      }
    }
  }
}
