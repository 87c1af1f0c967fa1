package app.storage

import app.channel.ReaderPublicationBridge
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ReaderPublicationStorage
import com.telnetro.readingsystem.base.ReaderPublicationStorageArea
import com.telnetro.readingsystem.base.ReaderPublicationStorageAreaType

/**
 * Represents the storage implementation of the publication.
 *
 * The API calls will be passed-through to the [channel]
 *
 * @property storageId id of the storage on the other side of the [channel]
 * @property channel used to pass messages between the reading system and the publication.
 */
class ReaderStorage(
    private val storageId: Int,
    private val channel: ReaderPublicationBridge
) : ReaderPublicationStorage {

    /**
     * Both areas pass storageId as their publicationId, so on the channel they differ only by
     * type. Each area is built once, so getStorageArea returns the same instance on every call.
     */
    private val localStorage =
        ReaderStorageArea(
            type = ReaderPublicationStorageAreaType.LOCAL_STORAGE,
            publicationId = storageId,
            channel = channel
        )
    private val sessionStorage =
        ReaderStorageArea(
            type = ReaderPublicationStorageAreaType.SESSION_STORAGE,
            publicationId = storageId,
            channel = channel
        )

    /**
     * Size limit of the storage; a changed value is sent to the [channel].
     */
    override var sizeLimit: Int = 5_000_000
        set(value) {
            // Assigning the current value posts nothing. The initial 5_000_000 is never posted
            // unless it is changed.
            if (field == value) return
            field = value
            // The field is updated before posting, so a read during the post already sees the new
            // limit.
            channel.send(
                notification = ReaderPublicationOutgoingNotification.StorageSetLimit(
                    storageId,
                    value
                )
            )
        }
    /**
     * Get access to the storage area of the publication.
     *
     * @param type Type of the storage that is requested.
     *
     * @return Storage implementation matching the type parameter with whom the publication can interact with.
     */
    override fun getStorageArea(type: ReaderPublicationStorageAreaType): ReaderPublicationStorageArea {
        // The when covers every enum constant with no else, so adding a storage area type will not
        // compile until it is mapped here.
        return when (type) {
            ReaderPublicationStorageAreaType.LOCAL_STORAGE -> localStorage
            ReaderPublicationStorageAreaType.SESSION_STORAGE -> sessionStorage
        }
    }
}
