package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * What [ReadingSystemEngine.loadEpub] needs to load an EPUB from a [RandomAccessDataSource].
 *
 * @property encryptionMethods Methods to decrypt resources listed in META-INF/encryption.xml.
 */
class EpubRandomAccessDataSourceLoadConfig(
    val publicationDataSource: RandomAccessDataSource,
    val readingSessionOptions: ReadingSessionOptions,
    val readerPublicationOptions: EpubReaderPublicationOptions,
    val encryptionMethods: List<EncryptionMethod>,
    val zipResourceProviderOptions: ZipResourceProviderOptions
)
