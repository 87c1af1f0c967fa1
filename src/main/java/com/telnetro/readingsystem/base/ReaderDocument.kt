package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.ContentDocumentData

/**
 * A document of a [ReaderPublication] as handled by the reading system.
 */
public interface ReaderDocument {
    /**
     * The publication that the reader document belongs to.
     */
    public val readerPublication: ReaderPublication

    /**
     * The position of this document inside the spine.
     */
    public val indexInSpine: Int

    /**
     * Tells whether this document is reflowable.
     */
    public val reflowable: Boolean

    /**
     * Tells whether this document is renderable.
     */
    public val renderable: Boolean

    /**
     * The locator that points to this reader document within the publication.
     */
    public val locator: SimpleLocatorData

    /**
     * The list of all available sync media formats for this reader document, if any.
     */
    public val availableSyncMediaFormats: List<SyncMediaFormat>

    /**
     * ReaderDocumentData carries this document only as a spine index.
     */
    public val sourceContentDocument: ContentDocumentData

    /**
     * Suspending; must be called from a coroutine.
     */
    public suspend fun fetchLocatorForEntireDocument(): TelnetroResult<SimpleLocatorData>

    /**
     * A successful result may still hold null, since the tree type is nullable.
     */
    public suspend fun fetchContentBlockTree(): TelnetroResult<ContentBlockTree?>
}
