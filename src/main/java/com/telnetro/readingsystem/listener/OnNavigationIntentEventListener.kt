/*
 * Callback given the event data of a navigation intent.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.NavigationIntentEngineEventData

interface OnNavigationIntentEventListener {
    fun onNavigationIntent(event: NavigationIntentEngineEventData)
}
