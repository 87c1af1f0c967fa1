/*
 * Declares the error types of the encryption code as subclasses of one sealed EncryptionException.
 * Each carries a fixed message, the message of a wrapped exception, or no message. Of these, the
 * provider code here throws NoEncryptionMethodException and RangeNotSupportedException.
 */
package app.encryption

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Sealed, so a `when` over these subclasses can be exhaustive. Every subclass is also a
 * TelnetroException.
 */
sealed class EncryptionException(message: String? = null) : TelnetroException(message) {
    class GenericEncryptionException : EncryptionException()

    class UnspecifiedEncryptionException : EncryptionException()
    
    /**
     * Only the wrapped exception's message is passed to the superclass, not the exception object
     * itself.
     */
    class EncodingFailureException(e: Exception) : EncryptionException(e.message)

    class EncodingErrorException : EncryptionException("Unexpected encoding error")

    /**
     * Keeps only the cause's message, like EncodingFailureException.
     */
    class InvalidZipArchiveException(e: Exception) : EncryptionException(e.message)

    class NoEncryptionMethodException(algorithmName: String) : EncryptionException(
        "No EncryptionMethod implementation found for algorithmName: $algorithmName.",
    )

    class InvalidBaseUrlException : EncryptionException("Invalid base URL")

    class InvalidChunkOffsetException : EncryptionException("Invalid start offset in chunk")

    /**
     * The three chunk failures share a nested sealed parent, so a when can catch them together or
     * tell them apart; none of them carries a message.
     */
    sealed class ChunkException : EncryptionException() {
        class ChunkOffsetException : ChunkException()
        class ChunkDataException : ChunkException()
        class ChunkLengthException : ChunkException()
    }

    class InvalidUrlException : EncryptionException("Invalid URL")

    /**
     * EncryptedResourceProvider.fetch throws this when a request with a range targets an encrypted
     * URL.
     */
    class RangeNotSupportedException : EncryptionException("Range not supported for encrypted content.")

    class ResourceNotFoundException : EncryptionException("Resource was not found")

}
