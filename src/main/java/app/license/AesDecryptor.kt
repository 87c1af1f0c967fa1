/*
 * Turns strings into Base64 AES-CBC ciphertext and back, using a 256-bit key derived with PBKDF2
 * (HMAC-SHA1, 10000 iterations) from a password and salt in StringTable, and an IV read from the
 * same table. Both methods rebuild the key and cipher on every call and share no state. Text from
 * encrypt can be read back by decrypt only while those table values stay the same.
 */
package app.license

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class AesDecryptor {

    /**
     * Expects Base64 text produced by encrypt; any failure, such as bad Base64, a different key or
     * broken padding, is printed and turned into null rather than thrown.
     */
    fun decrypt(strToDecrypt: String): String? {
        try {
            val iv = Base64.decode(StringTable.ivBase64, Base64.DEFAULT)
            val ivSpec = IvParameterSpec(iv)

            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            val spec = PBEKeySpec(
                StringTable.keyPassword.toCharArray(),
                Base64.decode(StringTable.saltBase64, Base64.DEFAULT),
                10000,
                256
            )
            val tmp = factory.generateSecret(spec)
            val secretKey = SecretKeySpec(
                tmp.encoded,
                "AES"
            )

            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            // doFinal throws when the ciphertext length is not a multiple of the 16-byte block or
            // the padding bytes don't check, and that lands in the catch below.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
            return String(cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)))
        } catch (e: Exception) {
            println("Error while decrypting: $e")
        }
        return null
    }

    /**
     * Mirror of decrypt: the UTF-8 bytes are padded up to the next 16-byte block (20 bytes become
     * 32, and 16 bytes also become 32 because a full pad block is added), then Base64-encoded with
     * DEFAULT flags, which wraps lines; decrypt's DEFAULT decoding accepts those line breaks.
     */
    fun encrypt(strToEncrypt: String): String? {
        try {
            val iv = Base64.decode(StringTable.ivBase64, Base64.DEFAULT)
            val ivSpec = IvParameterSpec(iv)

            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            val spec = PBEKeySpec(
                StringTable.keyPassword.toCharArray(),
                Base64.decode(StringTable.saltBase64, Base64.DEFAULT),
                10000,
                256
            )
            val tmp = factory.generateSecret(spec)
            val secretKey = SecretKeySpec(
                tmp.encoded,
                "AES"
            )

            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
            return Base64.encodeToString(
                cipher.doFinal(strToEncrypt.toByteArray(Charsets.UTF_8)),
                Base64.DEFAULT
            )
        } catch (e: Exception) {
            println("Error while encrypting: $e")
        }
        return null
    }
}
