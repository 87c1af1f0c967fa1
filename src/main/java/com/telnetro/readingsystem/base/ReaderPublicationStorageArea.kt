package com.telnetro.readingsystem.base

/**
 * Interface for internal storage for different public Web API storages,
 * such as `localStorage`, and `sessionStorage`.
 */
@Suppress("unused")
interface ReaderPublicationStorageArea {

    val type: ReaderPublicationStorageAreaType?

    val items: Map<String, String?>

    fun getItem(key: String): String?

    fun setItem(key: String, value: String)

    fun removeItem(key: String)

    fun clear()

    fun setItems(items: Map<String, String>)

    /**
     * Suspending bulk write.
     */
    suspend fun setItemsAsync(items: Map<String, String>)

}
