package app.zip.io

/**
 * Reads little-endian unsigned integers at absolute offsets from the start of [bytes], shifted by
 * [baseOffset].
 */
@OptIn(ExperimentalUnsignedTypes::class)
class ByteReader(private val bytes: UByteArray, private val baseOffset: Int = 0) {

    constructor(bytes: ByteArray) : this(bytes.toUByteArray())

    fun readUInt16(offset: Int): UInt {
        val start = baseOffset + offset
        return bytes[start].toUInt() or (bytes[start + 1].toUInt() shl 8)
    }

    fun readUInt32(offset: Int): UInt {
        return readUInt16(offset) or (readUInt16(offset + 2) shl 16)
    }

    fun readUInt64(offset: Int): ULong {
        return readUInt32(offset).toULong() or (readUInt32(offset + 4).toULong() shl 32)
    }
}
