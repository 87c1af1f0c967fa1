package app.license

/**
 * Stand-in: the encoding of the licence traffic is not part of these sources. Both directions
 * fail, so no request is sent and no answer is accepted; the licence check fails closed.
 */
class LicenseCache {
    fun wrap(json: String, nonce: ByteArray): String =
        throw UnsupportedOperationException("Licence traffic encoding is not available")

    fun unwrap(body: String, nonce: ByteArray): String? =
        throw UnsupportedOperationException("Licence traffic encoding is not available")
}
