package app.storage

import app.channel.ReaderPublicationBridge
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationStorageEntry
import com.telnetro.readingsystem.base.ReaderPublicationStorageArea
import com.telnetro.readingsystem.base.ReaderPublicationStorageAreaType
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Represents a storage area in the publication.
 *
 * The API calls will be passed-through to the [channel]
 *
 * @property type which type of storage area that this area represents.
 * @property publicationId the id of the publication on the other side of the channel.
 * @property channel used to pass messages between the reading system and the publication.
 */
class ReaderStorageArea(
    override val type: ReaderPublicationStorageAreaType,
    private val publicationId: Int,
    private val channel: ReaderPublicationBridge
) : ReaderPublicationStorageArea {
    /**
     * The items known to this storage area, kept in memory.
     */
    override val items: MutableMap<String, String> = mutableMapOf()

    /**
     * Runs the coroutines launched by setItem and setItems on the main dispatcher.
     */
    private val scope = MainScope()

    /**
     * Reads an item from the in-memory items.
     *
     * @param key Key of the item that is attempted to be read from the storage.
     * @return Value of the item or null if there's no entry.
     */
    override fun getItem(key: String): String? = items[key]

    /**
     * During a publication session, the items can be removed from the storage.
     *
     * @param key Key of the removed entry.
     */
    override fun removeItem(key: String) {
        items.remove(key)
        channel.send(
            notification = ReaderPublicationOutgoingNotification.StorageRemoveItem(
                publicationId,
                type,
                key
            )
        )
    }

    /**
     * During a publication session, values can be written to storage.
     *
     * @param key Key of the new entry.
     * @param value  Value of the new entry.
     */
    override fun setItem(key: String, value: String) {
        // Returns before anything is sent; the channel call runs later as a coroutine in scope.
        scope.launch {
            channel.setStorageItems(
                publicationId = publicationId,
                storageAreaType = type,
                items = listOf(
                    ReaderPublicationStorageEntry(key, value)
                ),
                emitStorageChangedEngineEvent = true
            )
        }
    }

    /**
     * During a publication session, the items can be set to storage.
     *
     * The items are sent with [emitStorageChangedEngineEvent] set to true.
     *
     * @param items Key-value pairs to set to storage.
     */
    override fun setItems(items: Map<String, String>) {
        scope.launch {
            channel.setStorageItems(
                publicationId = publicationId,
                storageAreaType = type,
                items = items.map { ReaderPublicationStorageEntry(it.key, it.value) },
                emitStorageChangedEngineEvent = true
            )
        }
    }

    /**
     * During a publication session, the items can be set to storage.
     *
     * The items are sent to the [channel] and, once that is done, stored in [items].
     *
     * @param items Key-value pairs to set to storage.
     */
    override suspend fun setItemsAsync(items: Map<String, String>) {
        // Suspends until the channel call returns; unlike setItem and setItems, this passes
        // emitStorageChangedEngineEvent = false.
        channel.setStorageItems(
            publicationId = publicationId,
            storageAreaType = type,
            items = items.map { ReaderPublicationStorageEntry(it.key, it.value) },
            emitStorageChangedEngineEvent = false
        )
        // Items are written to memory only after the channel call returns, so if that call throws,
        // the in-memory map is left unchanged. Existing keys are overwritten.
        for ((key, value) in items) {
            this.items[key] = value
        }
    }

    /**
     * During a publication session, the items can be cleared from the storage.
     */
    override fun clear() {
        items.clear()
        // Sends the same notification as removeItem, but with a null key.
        channel.send(
            notification = ReaderPublicationOutgoingNotification.StorageRemoveItem(
                publicationId,
                type,
                null
            )
        )
    }
}
