/*
 * Holds a string key paired with a value that may be null.
 */
package app.navigation

data class KeyValuePair(val key: String, val value: String?)
