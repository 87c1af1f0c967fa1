/*
 * Pairs a spine audio resource's content URL and spine index with its linked-resource data as one
 * AudioDocument.
 */
package com.telnetro.readingsystem.formatadapter.wpaudiobook

import com.telnetro.core.publication.wp.WpLinkedResourceData
import com.telnetro.readingsystem.audio.AudioDocument

data class WpAudioDocument(
    val contentUrl: String,
    override val indexInSpine: Int,
    val linkedResource: WpLinkedResourceData,
) : AudioDocument
