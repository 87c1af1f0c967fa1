/*
 * Looks up a path, retrying with the leading slash removed or added when it is absent.
 */
package app.navigation

fun <V> Map<String, V>.find(path: String): V? {
    val maybeValue = this[path]

    return if (maybeValue != null) {
        maybeValue
    } else if (path.startsWith("/")) {
        this["${path.drop(1)}"]
    } else {
        this["/$path"]
    }
}
