package app.zip.io

/**
 * The end of central directory record, read from [bytes] starting at its signature. A zip64
 * locator found right before it is kept in [zip64EocdRecordLocator].
 */
@OptIn(ExperimentalUnsignedTypes::class)
class Zip32EndRecord(bytes: UByteArray, val zip64EocdRecordLocator: ZipHeaderReader?) : EndOfCentralDirectory {
    val reader = ByteReader(bytes)

    override val centralDirectoryEntries: ULong = reader.readUInt16(10).toULong()

    override val centralDirectorySize: ULong = reader.readUInt32(12).toULong()

    override val centralDirectoryOffset: ULong = reader.readUInt32(16).toULong()
}
