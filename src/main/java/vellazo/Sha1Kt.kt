package vellazo

import java.security.MessageDigest

internal fun sha1(bytes: ByteArray): ByteArray {
  // Every Java platform must provide SHA-1, so this lookup does not fail.
  val digest = MessageDigest.getInstance("SHA-1")
  digest.update(bytes, 0, bytes.size)

  // Take the result of the hash function
  return digest.digest()
}
