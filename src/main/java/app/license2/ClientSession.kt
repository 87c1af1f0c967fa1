/*
 * Holds a session's reading options and publication signature, with a start time and triggered and
 * processed flags that can change.
 */
package app.license2

import com.telnetro.readingsystem.base.ReadingSessionOptions

public data class ClientSession(
    val readingSessionOptions: ReadingSessionOptions,
    val publicationHashSignature: String,
    var startTimestamp: Long?,
    var triggered: Boolean,
    var processed: Boolean
)
