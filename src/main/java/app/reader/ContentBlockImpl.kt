/*
 * Wraps one content block's data as a node in a tree and asks the publication bridge for a locator
 * covering a range of the block's text. Child nodes are built from the child data when the node is
 * constructed. Each child shares the owner tree, bridge, fragment index and spine index, and
 * points back to this node as its parent. fetchLocator sends those indexes and the block id to the
 * bridge, so the range is resolved against this block's position.
 */
package app.reader

import app.channel.ReaderPublicationBridge
import com.telnetro.core.base.AttributeData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentBlock
import com.telnetro.readingsystem.base.ContentBlockClass
import com.telnetro.readingsystem.base.ContentBlockData
import com.telnetro.readingsystem.base.ContentBlockDataBlockType
import com.telnetro.readingsystem.base.ContentBlockMarkData
import com.telnetro.readingsystem.base.ContentBlockTree
import com.telnetro.readingsystem.exception.toTelnetroException

internal class ContentBlockImpl(
    override val attributes: List<AttributeData>,
    override val blockClass: ContentBlockClass,
    override val blockType: ContentBlockDataBlockType,
    childrenData: List<ContentBlockData>,
    override val id: Int,
    override val marks: List<ContentBlockMarkData>,
    override var ownerContentBlockTree: ContentBlockTree,
    override var parent: ContentBlock?,
    override val resourceHrefs: List<String>?,
    override val textContent: String,
    private val publicationChannel: ReaderPublicationBridge,
    private val fragmentIndex: Int,
    private val spineIndex: Int,
) : ContentBlock {
    /**
     * Construction recurses depth-first over the whole data subtree, and the `this` passed as
     * parent is a node that is still being built. Data with no children gives an empty list.
     */
    override val children: List<ContentBlock> = childrenData.map { ContentBlockImpl(it.attributes, it.blockClass, it.blockType, it.children, it.id, it.marks, ownerContentBlockTree, this, it.resourceHrefs, it.textContent, publicationChannel, fragmentIndex, spineIndex) }

    override suspend fun fetchLocator(startOffset: Int, endOffset: Int?): TelnetroResult<SimpleLocatorData> {
        return try {
            // A null endOffset means the end of the text. For textContent "Hello" and startOffset
            // 2, end becomes 5. Neither offset is range-checked here; the bridge gets them as
            // given.
            val end = endOffset ?: textContent.length
            TelnetroResult.Success(publicationChannel.fetchLocatorFromContentBlock(fragmentIndex, spineIndex, id, startOffset, end))
        } catch (error: Throwable) {
            // Every failure, whatever its type, is converted to TelnetroResult.Error.
            TelnetroResult.Error(error.toTelnetroException())
        }
    }
}
