/*
 * Wraps a fetched response so that reading it yields decrypted bytes. asBytes reads the whole
 * encrypted body from the backing response and hands it, with the backing metadata and the
 * encryption entry, to the encryption method. asInputStream builds on asBytes, and abort goes
 * straight to the backing response.
 */
package app.encryption

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod

import java.io.ByteArrayInputStream
import java.io.InputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class DecryptingResourceResponse(
    val backingResponse: ResourceResponse,
    val encryptionMethod: EncryptionMethod,
    val xmlEncryptionEntry: XmlEncryptionEntry,
) : ResourceResponse, CoroutineScope {
    /**
     * Clears the backing (encrypted) size, since the decrypted length can differ.
     */
    override val metadata: ResourceMetadata
        get() = backingResponse.metadata.copy(size = null)

    override fun abort() {
        backingResponse.abort()
    }

    override fun asBytes(): ByteArray {
        // The backing metadata, which still has the encrypted size, is passed here rather than the
        // size-cleared copy. Nothing is cached, so each call reads and decrypts the full body
        // again.
        return encryptionMethod.decrypt(backingResponse.asBytes(), backingResponse.metadata, xmlEncryptionEntry)
    }

    override fun asInputStream(): InputStream {
        // The stream reads from a fully decrypted in-memory array, so the whole resource is held
        // in memory.
        return ByteArrayInputStream(asBytes())
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default
}
