package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/** A rendition of the source publication, exposing its spine, the supported content position timeline units and sync media formats, and a default locator. */
interface ReaderPublication {
    /** Returns the ContentLocation as a TelnetroResult. */
    suspend fun fetchContentLocation(
        navigationItem: ReaderPublicationNavigationItem,
    ): TelnetroResult<ContentLocation>

    /** Invokes a callback to return the ContentLocation. */
    fun fetchContentLocation(
        navigationItem: ReaderPublicationNavigationItem,
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /** Returns the SyncMediaTimeline as a TelnetroResult. */
    suspend fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: TtsSyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit = {},
    ): TelnetroResult<SyncMediaTimeline>

    /** Invokes the callback to return the SyncMediaTimeline. */
    fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: TtsSyncMediaTimelineConfiguration,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit = {},
    )

    /** Returns the resource data as a TelnetroResult. */
    suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray>

    /** Invokes the callback to return the Resource Data. */
    fun fetchResourceData(
        resourceUrl: String,
        onSuccess: (ByteArray) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /** The content position timeline units that can be used with the publication. */
    val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>

    /** The sync media formats that can be used with the publication. */
    val availableSyncMediaFormats: List<SyncMediaFormat>
    /**
     * Unlike fetchContentLocation, this takes a locator, returns directly and has neither a
     * TelnetroResult nor an error callback to report a failure through.
     */
    fun getContentLocation(locator: SimpleLocatorData): ContentLocation
    val defaultLocatorUrl: String
    val sourcePublication: Publication
    val spine: List<ReaderDocument>

    /** Returns the ReaderPublicationNavigation as a TelnetroResult. */
    suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigation>

    /** Invokes the callback to return the PublicationNavigation. */
    fun fetchPublicationNavigation(
        onSuccess: (ReaderPublicationNavigation) -> Unit,
        onError: (TelnetroException) -> Unit,
    )
}
