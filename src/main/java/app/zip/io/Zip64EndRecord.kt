package app.zip.io

/**
 * The zip64 end of central directory record, read from [bytes] starting at its signature.
 */
class Zip64EndRecord(bytes: ByteArray) : EndOfCentralDirectory {
    private val reader = ByteReader(bytes)

    override val centralDirectoryEntries: ULong = reader.readUInt64(32)

    override val centralDirectorySize: ULong = reader.readUInt64(40)

    override val centralDirectoryOffset: ULong = reader.readUInt64(48)
}
