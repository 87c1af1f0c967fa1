/*
 * Reads a 64-bit value at offset 8, treats it as the offset of a 56-byte record, and fetches that
 * range through the chunk cache to build a Zip64EndRecord; any throw becomes an error result.
 */
package app.zip.io

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.toTelnetroException

class ZipHeaderReader(bytes: ByteArray) {
    val reader = ByteReader(bytes = bytes)

    fun readSizedBlock(bufferManager: ZipChunkCache): TelnetroResult<Zip64EndRecord> =
        try {
            val size = reader.readUInt64(8)
            when (val r = bufferManager.readRange(size, 56u + size)) {
                is TelnetroResult.Success -> TelnetroResult.Success(
                    Zip64EndRecord(bytes = r.data.asByteArray())
                )
                is TelnetroResult.Error -> TelnetroResult.Error(r.exception)
            }
        } catch (t: Throwable) { TelnetroResult.Error(t.toTelnetroException()) }
}
