/*
 * Callbacks for the stages of a pointer gesture: down, move, up and cancel, each with the pointer
 * event data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PointerEngineEventData

interface OnPointerEventListener {
    fun onPointerDown(event: PointerEngineEventData)

    fun onPointerMove(event: PointerEngineEventData)

    fun onPointerUp(event: PointerEngineEventData)

    fun onPointerCancel(event: PointerEngineEventData)
}
