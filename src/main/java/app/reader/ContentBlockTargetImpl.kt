/*
 * Holds a fixed target inside one content block: an anchor point, a character offset and length,
 * and the spine index of its reader document.
 */
package app.reader

import com.telnetro.readingsystem.base.ContentBlock
import com.telnetro.readingsystem.base.ContentBlockTarget
import com.telnetro.readingsystem.base.ContentBlockTargetAnchorPoint

internal class ContentBlockTargetImpl(
    override val anchorPoint: ContentBlockTargetAnchorPoint,
    override val charLength: Int,
    override val charOffset: Int,
    override val contentBlock: ContentBlock,
    override val readerDocumentIndexInSpine: Int,
) : ContentBlockTarget
