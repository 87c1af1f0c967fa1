/*
 * Finds the "t" parameters in a query-style string and turns the last one that parses into a time
 * range, else null.
 */
package app.manifest

import app.navigation.TimeInterval

object LinkHeaderParser {
    fun parseLinkHeader(s: String?): TimeInterval? {
        if (s == null) {
            return null
        }

        try {
            val params = UrlUtils.parseQuery(s)
            // With "t=1&t=x&t=2,5", the "x" entry drops out and (2000, 5000) wins.
            var value = params.filter { it.key == "t" }.mapNotNull {
                it.value?.let { y -> DurationPairParser.parseRange(y) }
            }.lastOrNull()

            return value
        } catch (ex: Exception) {
            return null
        }
    }
}
