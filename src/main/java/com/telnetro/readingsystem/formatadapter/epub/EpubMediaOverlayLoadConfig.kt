/*
 * Pairs an EpubReaderPublication with a SyncMediaTimeline as one immutable value, and has no
 * parsing or serialization.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.SyncMediaTimeline

public data class EpubMediaOverlayLoadConfig(
    val epubReaderPublication: EpubReaderPublication,
    val timeline: SyncMediaTimeline
)
