/*
 * Wraps a resource provider so that resources listed in the encryption entries come back
 * decrypted. At construction, entries are keyed by cipher reference URL and methods by algorithm
 * name; with duplicate keys, associateBy keeps the last one. fetch and fetchMetadata look up the
 * entry by the URL in the backing metadata, then choose the method by the entry's algorithm name.
 * Listed resources are wrapped in a DecryptingResourceResponse or get their size cleared, and all
 * other URLs pass through unchanged.
 */
package app.encryption

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod

class EncryptedResourceProvider(
    xmlEncryptionEntries: List<XmlEncryptionEntry>,
    encryptionMethods: List<EncryptionMethod>,
    val backingProvider: ResourceProvider,
) : ResourceProvider {

    // Map CipherReference URLs to XmlEncryptionEntries
    val encryptedEntries: Map<String, XmlEncryptionEntry> = xmlEncryptionEntries.associateBy { it.cipherRefUrl }

    // Map algorithm name to EncryptionMethods
    val encryptionMethods: Map<String, EncryptionMethod> = encryptionMethods.associateBy { it.name }

    override val baseUrl: String
        get() = backingProvider.baseUrl

    override fun acceptsUrl(url: String): Boolean {
        return backingProvider.acceptsUrl(url)
    }

    /**
     * This is evaluated once, when the provider is built. Sizes of encrypted entries are cleared
     * because the decrypted length can differ from the stored one.
     */
    override val resourceManifest: List<ResourceMetadata> =
        backingProvider.resourceManifest.map {
            if (encryptedEntries.containsKey(it.url)) {
                it.copy(size = null)
            } else {
                it
            }
        }

    override fun fetch(url: String, options: ResourceRequestOptions): ResourceResponse {
        val response = backingProvider.fetch(url, options)
        // The key is the URL reported in the response metadata, not the url argument, so it must
        // match the entry's cipherRefUrl exactly.
        val xmlEncryptionEntry: XmlEncryptionEntry? = encryptedEntries[response.metadata.url]

        xmlEncryptionEntry?.let {
            // Ranged reads are refused for encrypted resources, because decryption needs the whole
            // body. The backing response is aborted before throwing so it is not left open.
            if (options.range != null) {
                response.abort()
                throw EncryptionException.RangeNotSupportedException()
            }

            // An entry whose algorithm has no registered method aborts the response and throws
            // NoEncryptionMethodException naming that algorithm.
            val encryptionMethod = encryptionMethods[it.algorithmName]
                ?: run {
                    response.abort()
                    throw EncryptionException.NoEncryptionMethodException(it.algorithmName)
                }

            return DecryptingResourceResponse(response, encryptionMethod, it)
        }

        return response
    }

    override fun fetchMetadata(url: String, options: ResourceRequestOptions): ResourceMetadata {
        val metadata = backingProvider.fetchMetadata(url, options)
        val xmlEncryptionEntry: XmlEncryptionEntry? = encryptedEntries[metadata.url]

        xmlEncryptionEntry?.let {
            // The looked-up method is discarded; this lookup only makes metadata requests fail the
            // same way fetch would for an unknown algorithm.
            encryptionMethods[it.algorithmName] ?: throw EncryptionException.NoEncryptionMethodException(
                it.algorithmName,
            )

            return metadata.copy(size = null)
        }

        return metadata
    }
}
