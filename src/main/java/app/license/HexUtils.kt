/*
 * Joins each byte as two lowercase hex digits, so byte -1 gives "ff".
 */
@file:JvmName("HexUtils")

package app.license

public fun ByteArray.toHexString(): String =
    joinToString("") { "%02x".format(it) }
