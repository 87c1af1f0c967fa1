/*
 * Callbacks for a key going down and coming up, each with its event data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.KeyboardEngineEventData

interface OnKeyboardEventListener {
    fun onKeyDown(event: KeyboardEngineEventData)

    fun onKeyUp(event: KeyboardEngineEventData)
}
