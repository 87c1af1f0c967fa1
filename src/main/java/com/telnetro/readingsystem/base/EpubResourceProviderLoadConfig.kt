package com.telnetro.readingsystem.base

import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * What [ReadingSystemEngine.loadEpub] needs to load an EPUB whose resources a [ResourceProvider]
 * serves.
 *
 * @property hashSignature A signature of the publication file, if known.
 */
class EpubResourceProviderLoadConfig(
    val resourceProvider: ResourceProvider,
    val readingSessionOptions: ReadingSessionOptions,
    val readerPublicationOptions: EpubReaderPublicationOptions,
    val hashSignature: String?,
    val encryptionMethods: List<EncryptionMethod>
)
