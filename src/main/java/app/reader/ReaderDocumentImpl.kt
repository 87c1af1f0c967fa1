/*
 * Wraps one spine document of a publication. Its fixed properties are read from the
 * ReaderDocumentData, while the content block tree and the whole-document locator are fetched
 * through the publication bridge using the publication id and this document's spine index. The
 * block tree is fetched under a mutex and cached after the first success, so later calls skip the
 * bridge. Failures come back as Error results rather than being thrown.
 */
package app.reader

import app.channel.ReaderPublicationBridge
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.readingsystem.base.ContentBlockTree
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderDocumentData
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import reader.EpubReaderPublicationBase

class ReaderDocumentImpl(
    private val readerPublicationImpl: EpubReaderPublicationBase,
    val readerDocumentData: ReaderDocumentData,
    override val sourceContentDocument: ContentDocumentData,
    private val publicationChannel: ReaderPublicationBridge,
) : ReaderDocument {
    /**
     * Read once at construction from the owning publication and used as the key for every bridge
     * call.
     */
    val publicationId: Int = this.readerPublicationImpl.publicationId
    /**
     * Stays null until a fetch succeeds; a failed fetch leaves it null, so the next call tries
     * again.
     */
    private var contentBlockTree: ContentBlockTreeImpl? = null
    override val availableSyncMediaFormats: List<SyncMediaFormat> = readerDocumentData.availableSyncMediaFormats

    // Lock to guard the contentBlockTree, i.e ensure it is only fetched once
    private val mutex = Mutex()

    override suspend fun fetchContentBlockTree(): TelnetroResult<ContentBlockTree> {
        // The lock is held across the whole fetch, so a second caller waits and then finds the
        // cached tree instead of starting its own request.
        return mutex.withLock {
            try {
                // Once fetched successfully, simply return the cached instance
                contentBlockTree = contentBlockTree ?: run {
                        val contentBlockTreeData =
                            publicationChannel.fetchContentBlockTree(publicationId, readerDocumentData.indexInSpine)

                        ContentBlockTreeImpl(
                            data = contentBlockTreeData,
                            publicationId = publicationId,
                            indexInSpine = readerDocumentData.indexInSpine,
                            publicationChannel = publicationChannel,
                        )
                    }

                // Not null here: the assignment above either kept the cached tree or stored the
                // new one, and an exception skips this line.
                TelnetroResult.Success(contentBlockTree!!)
            } catch (error: Throwable) {
                TelnetroResult.Error(error.toTelnetroException())
            }
        }
    }

    /**
     * Takes no lock and caches nothing, so each call makes a fresh bridge request.
     */
    override suspend fun fetchLocatorForEntireDocument(): TelnetroResult<SimpleLocatorData> {
        return try {
            val locator = publicationChannel.fetchLocatorForEntireDocument(publicationId, readerDocumentData.indexInSpine)
            TelnetroResult.Success(locator)
        } catch (error: Throwable) {
            TelnetroResult.Error(error.toTelnetroException())
        }
    }

    /**
     * These getters read readerDocumentData on every access, unlike availableSyncMediaFormats,
     * which is captured once at construction.
     */
    override val indexInSpine: Int
        get() = readerDocumentData.indexInSpine

    override val locator: SimpleLocatorData
        get() = readerDocumentData.locator

    override val readerPublication: ReaderPublication
        get() = readerPublicationImpl

    override val renderable: Boolean
        get() = readerDocumentData.renderable

    override val reflowable: Boolean
        get() = readerDocumentData.reflowable
}
