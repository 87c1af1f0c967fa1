/*
 * Callbacks for a renderer scroll; only its end carries event data, while start and cancel carry
 * none.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.RendererScrollEngineEventData

interface OnRendererScrollEventListener {
    fun onRendererScrollStarted()

    fun onRendererScrollCanceled()

    fun onRendererScrollEnded(event: RendererScrollEngineEventData)
}
