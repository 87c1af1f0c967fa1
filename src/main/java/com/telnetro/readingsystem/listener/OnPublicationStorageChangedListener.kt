/*
 * Callback given the event data when publication storage changes.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PublicationStorageChangedEngineEventData

interface OnPublicationStorageChangedListener {
    fun onPublicationStorageChanged(event: PublicationStorageChangedEngineEventData)
}
