/*
 * Holds a time span in milliseconds whose end may be null.
 */
package app.navigation

data class TimeInterval(val startMs: Int, val endMs: Int?)
