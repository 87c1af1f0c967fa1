/*
 * Callback given the renderer's new scroll height, which may be null.
 */
package com.telnetro.readingsystem.listener

interface OnRendererScrollHeightChangedEventListener {
    fun onRendererScrollHeightChanged(scrollHeight: Double?)
}
