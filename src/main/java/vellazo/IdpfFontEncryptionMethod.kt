package vellazo

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod
import kotlin.experimental.xor

class IdpfFontEncryptionMethod(
  val uniqueIdentifier: String,
) : EncryptionMethod {
  override fun decrypt(
    encryptedBytes: ByteArray,
    encryptedResourceMetadata: ResourceMetadata,
    xmlEncryptionEntry: XmlEncryptionEntry,
  ): ByteArray {
    // Remove all white space from the unique identifier string
    val formattedUniqueIdentifier =  uniqueIdentifier.filterNot(setOf(' ', '\t', '\r', '\n')::contains)
    // Generate SHA-1 hash
    val aesKey = sha1(formattedUniqueIdentifier.toByteArray(Charsets.UTF_8))

    val aesKeyLength = aesKey.size

    // Calculate how many bytes we will be looping through. If the file is smaller
    // than 1040 bytes, use the file size instead
    val lengthToDecrypt = minOf(1040, encryptedBytes.size)

    var output = ByteArray(0)

    for (i in 0 until lengthToDecrypt) {
      // The 20-byte key repeats, so byte 20 is XORed with key byte 0 again.
      val keyIndex = i % aesKeyLength
      output += (aesKey[keyIndex] xor encryptedBytes[i])
    }

    // Append the rest of the original file that we did not xor
    if (lengthToDecrypt < encryptedBytes.size) {
      output += encryptedBytes.copyOfRange(fromIndex = lengthToDecrypt, toIndex = encryptedBytes.size)
    }

    return output
  }

  override fun getName(): String {
    return "http://www.idpf.org/2008/embedding"
  }
}
