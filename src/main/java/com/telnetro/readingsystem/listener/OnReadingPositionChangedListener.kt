/*
 * Callback given the new reading position as a simple locator.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.core.locator.SimpleLocatorData

interface OnReadingPositionChangedListener {
    fun onReadingPositionChanged(readingPosition: SimpleLocatorData)
}
