package com.telnetro.readingsystem.audio

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.PublicationMetadata
import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * This is the interface used for audio-only publications.
 */
interface AudioPublication {

    /**
     * A hash signature of the publication.
     */
    val hashSignature: String

    /**
     * Metadata for the publication.
     */
    val metadata: PublicationMetadata

    /**
     * This function returns the navigation structure of the publication (table of contents,
     * page navigation, etc.).
     *
     * @param onSuccess Called with the transformed publication navigation.
     * @param onError Called if the publication is unable to transform its navigation.
     */
    fun fetchPublicationNavigation(
        onSuccess: ((publicationNavigation: ReaderPublicationNavigation) -> Unit),
        onError: ((error: TelnetroException) -> Unit)
    )

    /**
     * This function returns the navigation structure of the publication (table of contents,
     * page navigation, etc.).
     */
    suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigation>
}
