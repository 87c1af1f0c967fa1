package com.telnetro.readingsystem.base

/**
 * Storage the content documents of a publication can use, like the web's localStorage and
 * sessionStorage.
 *
 * @property sizeLimit The largest number of bytes the storage may hold.
 */
interface ReaderPublicationStorage {
    var sizeLimit: Int

    fun getStorageArea(type: ReaderPublicationStorageAreaType): ReaderPublicationStorageArea
}
