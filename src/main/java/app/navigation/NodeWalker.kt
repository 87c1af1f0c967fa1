/*
 * Walks a jsoup subtree in document order, starting at and bounded by the element it was built
 * with. walk advances to the next node the filter accepts and skips rejected ones, while step
 * moves exactly one node and reports the change in depth. currentNode becomes null once the
 * subtree is exhausted; after that walk returns at once, and step must not be called.
 */
package app.navigation

import org.jsoup.nodes.Element
import org.jsoup.nodes.Node

class NodeWalker(startNode: Element, val nodeFilter: (Node) -> Boolean) {
    var currentNode: Node?
    var rootNode: Node

    init {
        currentNode = startNode
        rootNode = startNode
    }

    fun walk(canTraverseDeeper: (node: Node) -> Boolean) {
        if (currentNode == null) {
            return
        }

        step(canTraverseDeeper)

        while (currentNode?.let { !nodeFilter(it) } == true) {
            step(canTraverseDeeper)
        }
    }

    /**
     * Moves to the next node in document order below the root node
     * and returns the resulting change in depth.
     */
    fun step(canTraverseDeeper: (node: Node) -> Boolean): Int {
        var depth = 0
        val currentNode = currentNode!!

        // Descends only when the callback allows it, so a refused node's whole subtree is skipped.
        if (currentNode.firstChild() != null && canTraverseDeeper(currentNode)) {
            this.currentNode = currentNode.firstChild()

            depth++
        } else if (currentNode === this.rootNode || currentNode.nextSibling() == null) {
            var nextCandidate = currentNode

            // Climbs until an ancestor has a next sibling, lowering depth per level. From a last
            // grandchild under the root's last child, depth reaches -2 and currentNode becomes
            // null.
            while (
                nextCandidate !== this.rootNode &&
                nextCandidate.nextSibling() == null
            ) {
                nextCandidate = nextCandidate.parentNode()!!

                depth--
            }

            this.currentNode = if (nextCandidate === rootNode) {
                null
            } else {
                nextCandidate.nextSibling()
            }

        } else {
            this.currentNode = currentNode.nextSibling()
        }

        return depth
    }
}
