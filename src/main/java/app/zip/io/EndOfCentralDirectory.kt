package app.zip.io

/**
 * Where the central directory lies, as read from an end of central directory record.
 */
interface EndOfCentralDirectory {
    /**
     * The total number of central directory entries.
     */
    val centralDirectoryEntries: ULong

    val centralDirectoryOffset: ULong

    val centralDirectorySize: ULong
}
