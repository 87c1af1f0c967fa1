/*
 * Three callbacks, each given whether next, previous or go-to navigation can now be performed.
 */
package com.telnetro.readingsystem.listener

interface OnCanPerformNavigationChangedListener {
    fun onCanPerformNextChanged(canPerformNext: Boolean)

    fun onCanPerformPreviousChanged(canPerformPrevious: Boolean)

    fun onCanPerformGoToChanged(canPerformGoTo: Boolean)
}
