package app.zip.io

/**
 * The reasons a ZIP archive cannot be read; [code] is the error type a ZipResourceException carries.
 */
enum class ZipErrorCode {
    END_OF_CENTRAL_DIRECTORY_SIGNATURE_NOT_FOUND,
    MULTI_VOLUME_ZIP_UNSUPPORTED,
    INVALID_CENTRAL_DIRECTORY_FILE_HEADER_SIGNATURE,
    INVALID_START_END_OFFSETS;

    fun code(): String = name
}
