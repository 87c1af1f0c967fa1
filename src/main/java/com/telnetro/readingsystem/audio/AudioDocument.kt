package com.telnetro.readingsystem.audio

/**
 * A document in the spine of an [AudioPublication].
 */
interface AudioDocument {
    val indexInSpine: Int
}
