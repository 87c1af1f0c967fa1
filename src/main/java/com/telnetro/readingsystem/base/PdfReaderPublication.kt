/*
 * Declares a publication loaded from a PDF. It exposes the PDF's source metadata and its
 * adjustable reader options, and can build a content position timeline over given reader
 * documents.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * A [ReaderPublication] loaded from a PDF.
 */
interface PdfReaderPublication : ReaderPublication {
    val sourcePublicationMetadata: PdfPublicationMetadata

    /**
     * Mutable, unlike the metadata.
     */
    var options: PdfReaderPublicationOptions

    /**
     * Coroutine form. Failure comes back inside the returned result rather than as a thrown
     * exception.
     */
    suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (fractionProgress: Double) -> Unit
    ): TelnetroResult<out ContentPositionTimeline>

    /**
     * Callback form of the same operation. It reports through exactly one of onSuccess or onError,
     * and reports progress through progressCallback.
     */
    fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (contentPositionTimeline: ContentPositionTimeline) -> Unit,
        onError: (exception: TelnetroException) -> Unit,
        progressCallback: (fractionProgress: Double) -> Unit
    )
}
