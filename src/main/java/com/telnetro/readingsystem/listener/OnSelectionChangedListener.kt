/*
 * Callback given the event data when the selection changes.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SelectionChangedEngineEventData

interface OnSelectionChangedListener {
    fun onSelectionChanged(eventData: SelectionChangedEngineEventData)
}
