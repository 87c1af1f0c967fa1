/*
 * Callbacks for publication media elements, each given the element's event data: ready, play,
 * pause, waiting, seek and current-time changes, and moves inside or outside the visible pages.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData

interface OnMediaElementEventListener {
    fun onMediaElementCurrentTimeChanged(event: PublicationMediaElementEngineEventData)

    fun onMediaElementInsideVisiblePages(event: PublicationMediaElementEngineEventData)

    fun onMediaElementOutsideVisiblePages(event: PublicationMediaElementEngineEventData)

    fun onMediaElementPaused(event: PublicationMediaElementEngineEventData)

    fun onMediaElementPlay(event: PublicationMediaElementEngineEventData)

    fun onMediaElementReady(event: PublicationMediaElementEngineEventData)

    fun onMediaElementSeeked(event: PublicationMediaElementEngineEventData)

    fun onMediaElementWaiting(event: PublicationMediaElementEngineEventData)
}
