/*
 * Builds a tree of content blocks from plain block data and lets callers look up any block, nested
 * or not, by its id. Each top-level data item becomes a ContentBlockImpl that refers back to this
 * tree and gets the bridge, publication id and spine index. The init block then walks the finished
 * blocks to fill the id index.
 */
package app.reader

import app.channel.ReaderPublicationBridge
import com.telnetro.readingsystem.base.ContentBlock
import com.telnetro.readingsystem.base.ContentBlockData
import com.telnetro.readingsystem.base.ContentBlockTree
import com.telnetro.readingsystem.base.ContentBlockTreeWalker
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Declared to throw TelnetroException, so callers must handle a failed build of the tree.
 */
internal class ContentBlockTreeImpl @Throws(TelnetroException::class) constructor(
    data: List<ContentBlockData>,
    publicationId: Int,
    indexInSpine: Int,
    publicationChannel: ReaderPublicationBridge,
) : ContentBlockTree {

    private val contentBlocksById: Map<Int, ContentBlock>

    /**
     * Holds only the top-level blocks, in the order of data, each with a null parent.
     */
    override val contentBlocks: List<ContentBlock> =
        data.map { contentBlockData ->
            ContentBlockImpl(
                attributes = contentBlockData.attributes,
                blockClass = contentBlockData.blockClass,
                blockType = contentBlockData.blockType,
                childrenData = contentBlockData.children,
                id = contentBlockData.id,
                marks = contentBlockData.marks,
                ownerContentBlockTree = this,
                parent = null,
                resourceHrefs = contentBlockData.resourceHrefs,
                textContent = contentBlockData.textContent,
                publicationChannel = publicationChannel,
                fragmentIndex = publicationId,
                spineIndex = indexInSpine,
            )
        }

    /**
     * This runs after contentBlocks is set because Kotlin runs initializers in declaration order.
     * Placed above that property, it would walk a list that is not yet assigned.
     */
    init {
        // Index every block of the tree, nested ones included, by its id.
        val map = mutableMapOf<Int, ContentBlock>()
        val walker = ContentBlockTreeWalker(contentBlocks)
        while (walker.hasNext()) {
            val block = walker.next()
            // If two blocks share an id, the later one visited replaces the earlier one.
            map[block.id] = block
        }
        contentBlocksById = map
    }

    /**
     * Returns null for an id that is not in the tree.
     */
    override fun getContentBlockById(id: Int): ContentBlock? =
        contentBlocksById[id]
}
