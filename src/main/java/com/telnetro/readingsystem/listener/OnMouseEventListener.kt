/*
 * Callback for a click, given the mouse event data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData

interface OnMouseEventListener {
    fun onClick(event: MouseEngineEventData)
}
