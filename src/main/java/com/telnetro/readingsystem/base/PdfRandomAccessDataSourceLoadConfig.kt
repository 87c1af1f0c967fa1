package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * What [ReadingSystemEngine.loadPdf] needs to load a PDF from a [RandomAccessDataSource].
 */
class PdfRandomAccessDataSourceLoadConfig(
    val publicationDataSource: RandomAccessDataSource,
    val readingSessionOptions: ReadingSessionOptions,
    val readerPublicationOptions: PdfReaderPublicationOptions,
    val publicationOptions: PdfPublicationOptions
)
