/*
 * Bundles a zip archive size, stored as a Long, with its ZipArchiveInformation.
 */
package app.archive

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation

data class ZipArchiveInformationEnvelope(
    val zipArchiveSize: Long,
    val zipArchiveInformation: ZipArchiveInformation
)
