/*
 * Callbacks marking the start and the end of rendering, for visible content and for offscreen
 * content.
 */
package com.telnetro.readingsystem.listener

interface OnRenderingStateChangedListener {
    fun onVisibleContentRendering()

    fun onVisibleContentRendered()

    fun onOffscreenContentRendering()

    fun onOffscreenContentRendered()
}
