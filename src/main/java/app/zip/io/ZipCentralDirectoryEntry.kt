/*
 * Parses one ZIP central directory file header from a byte array that starts at the record's
 * signature. It reads the fixed fields at their ZIP-format offsets and decodes the file name as
 * UTF-8 or CP437. It then replaces any 32-bit size or offset that holds the 0xffffffff sentinel
 * with its ZIP64 extra-field value. recordLength lets a caller step to the next record, and the
 * chunk fields are filled in later by ZipChunkPlanner.
 */
package app.zip.io

class ZipCentralDirectoryEntry(
    uint8Array: UByteArray
) {
    /**
     * File name.
     */
    val fileName: String

    /**
     * Compression method.
     */
    val compressionMethod: Int

    /**
     * Compressed size in bytes.
     */
    var compressedSize: ULong

    /**
     * Original uncompressed size in bytes.
     */
    var uncompressedSize: ULong

    /**
     * Total length of this record, useful for an iterator.
     */
    val recordLength: Int

    /**
     * Start of file header in bytes.
     */
    var localHeaderOffset: ULong

    /**
     * Stays -1 until ZipChunkPlanner assigns the chunk that holds this entry's local header.
     */
    var chunkIndex: Int = -1
    /**
     * Byte offset of this entry's local header inside the chunk at chunkIndex.
     */
    var offsetInChunk: ULong = 0u
    /**
     * Bytes from this entry's local header to the next entry's local header, or to the central
     * directory for the last entry.
     */
    var chunkSpan: ULong = 0u
    /**
     * Number of consecutive chunks, starting at chunkIndex, that the span occupies.
     */
    var chunkCount: Int = 0

    init {
        val reader = ByteReader(uint8Array, 0)

        // Central directory file header signature
        val periodId = reader.readUInt32(0)
        // A wrong starting position fails here rather than yielding garbage fields.
        if (periodId != 0x02014b50u) {
            throw ZipResourceException(ZipErrorCode.INVALID_CENTRAL_DIRECTORY_FILE_HEADER_SIGNATURE)
        }

        val flags = reader.readUInt16(8)
        // Bit 11 of the general purpose flags is the ZIP language-encoding flag; when it is clear,
        // the name is decoded as CP437.
        val isUTF8Encoded = (flags and (1u shl 11)) != 0u

        this.compressionMethod = reader.readUInt16(10).toInt()

        // The checksum, we do not check this, so just read it to continue
        reader.readUInt32(16)

        // 0xffffffff here means the real value is in the ZIP64 extra field, which readZip64Extra
        // substitutes.
        this.compressedSize = reader.readUInt32(20).toULong()
        this.uncompressedSize = reader.readUInt32(24).toULong()

        val filenameLength: Int = reader.readUInt16(28).toInt()
        // The name, extra field and comment follow the 46-byte fixed header in that order. For
        // example, with a name of 10, an extra field of 20 and a comment of 0, recordLength is
        // 46+10+20+0 = 76.
        val filenameOffset = 46
        val extraFieldsLength: Int = reader.readUInt16(30).toInt()
        val extraFieldOffset = filenameOffset + filenameLength
        val commentLength: Int = reader.readUInt16(32).toInt()
        val commentOffset = extraFieldOffset + extraFieldsLength

        this.recordLength = commentOffset + commentLength
        this.localHeaderOffset = reader.readUInt32(42).toULong()

        val fileNameUint8Array = uint8Array.sliceArray(filenameOffset..<(filenameOffset + filenameLength))

        this.fileName = when (isUTF8Encoded) {
            true -> fileNameUint8Array.toByteArray().decodeToString()
            false -> decodeCp437(fileNameUint8Array)
        }

        // This must run after the sizes and the offset are read, because readZip64Extra tests them
        // for the sentinel.
        ByteReader(uint8Array.sliceArray(extraFieldOffset..<(extraFieldOffset + extraFieldsLength)), 0)
            .let { uint8View ->
                this.readZip64Extra(uint8View, extraFieldsLength)
            }
    }

    /**
     * Each extra-field block has a 2-byte id, a 2-byte data size and then the data. Only id 0x0001
     * (ZIP64) is used: its 8-byte values appear in the order uncompressed size, compressed size,
     * local header offset, but only for fields whose 32-bit value was the sentinel. If just the
     * compressed size was 0xffffffff, its value is read at itemOffset 4.
     */
    private fun readZip64Extra(uint8View: ByteReader, extraLength: Int) {
        var offset = 0

        while (offset.toUInt() < extraLength.toUInt()) {
            val headerId = uint8View.readUInt16(offset).toInt()
            val dataSize = uint8View.readUInt16(offset + 2).toInt()
            var itemOffset = offset + 4

            if (headerId == 0x0001) {
                // The order of these checks must follow the ZIP64 field order, because itemOffset
                // advances only past values that are present.
                if (this.uncompressedSize == 0xffffffffu.toULong()) {
                    this.uncompressedSize = uint8View.readUInt64(itemOffset).toULong()
                    itemOffset += 8
                }

                if (this.compressedSize == 0xffffffffu.toULong()) {
                    this.compressedSize = uint8View.readUInt64(itemOffset).toULong()
                    itemOffset += 8
                }

                if (this.localHeaderOffset == 0xffffffffu.toULong()) {
                    this.localHeaderOffset = uint8View.readUInt64(itemOffset).toULong()
                }
            }

            // Skips the 4-byte block header plus the data, so a block with dataSize 16 advances
            // offset by 20.
            offset += (dataSize + 4)
        }
    }

}
