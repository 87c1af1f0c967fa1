/*
 * Represents an EPUB-backed publication. Each operation that takes time exists in two forms: a
 * suspend form returning TelnetroResult, and a callback form reporting through onSuccess or
 * onError. The suspend forms accept a null progress callback, while the callback forms require
 * one. Sync media timelines made here are released through destroySyncMediaTimeline, and storage
 * listeners are added and removed in pairs.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.listener.OnPublicationStorageChangedListener

/**
 * A [ReaderPublication] loaded from an EPUB.
 *
 * @property coverImageUrl The url of the cover image, if the EPUB names one.
 * @property readerPublicationStorage The storage the content documents can use.
 */
interface EpubReaderPublication : ReaderPublication {
    val coverImageUrl: String?

    val sourcePublicationMetadata: EpubPublicationMetadata

    val readerPublicationStorage: ReaderPublicationStorage

    /**
     * Options are mutable on the publication after loading.
     */
    var options: EpubReaderPublicationOptions

    fun addOnPublicationStorageChangedListener(listener: OnPublicationStorageChangedListener)

    fun removeOnPublicationStorageChangedListener(listener: OnPublicationStorageChangedListener)

    suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        progressCallback: ((Double) -> Unit)?,
    ): TelnetroResult<ContentPositionTimeline>

    /**
     * Callback twin of the suspend version above. Here progressCallback cannot be null.
     */
    fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        onSuccess: (ContentPositionTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit,
    )

    /**
     * Fragment is nullable, so a location can be asked for with the href alone.
     */
    suspend fun fetchContentLocationFromHref(href: String, fragment: String?): TelnetroResult<ContentLocation>

    fun fetchContentLocationFromHref(
        href: String,
        fragment: String?,
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Creates a timeline that plays the EPUB's media overlays for [readerDocuments]. Only
     * possible when [availableSyncMediaFormats] contains [SyncMediaFormat.EPUB_MEDIA_OVERLAY].
     */
    suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        configuration: MediaOverlaySyncMediaTimelineConfiguration,
        progressCallback: ((Double) -> Unit)?,
    ): TelnetroResult<SyncMediaTimeline>

    /**
     * Callback twin of the configured overlay timeline. The parameter is named config here but
     * configuration in the suspend form, which matters for callers using named arguments.
     */
    fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: MediaOverlaySyncMediaTimelineConfiguration,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit,
    )

    /**
     * Overload without a configuration object.
     */
    suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: ((Double) -> Unit)?,
    ): TelnetroResult<SyncMediaTimeline>

    fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit,
    )

    /**
     * The counterpart for timelines returned by the createMediaOverlaySyncMediaTimeline overloads.
     */
    fun destroySyncMediaTimeline(timeline: SyncMediaTimeline)
}
