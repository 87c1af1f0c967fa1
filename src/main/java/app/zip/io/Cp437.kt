package app.zip.io

import java.nio.charset.Charset

/**
 * Decodes a file name stored in the ZIP default code page, IBM 437.
 */
@OptIn(ExperimentalUnsignedTypes::class)
fun decodeCp437(bytes: UByteArray): String = String(bytes.toByteArray(), Charset.forName("IBM437"))
