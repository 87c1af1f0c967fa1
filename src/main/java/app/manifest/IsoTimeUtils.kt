/*
 * Checks whether a string is a W3C-profile ISO 8601 date or date-time, and converts ISO 8601
 * durations to milliseconds. isValidDate runs three checks in order: a regex checks the shape, a
 * strict date parser checks that the calendar date exists, and numeric range checks cover hour,
 * minute and second. parseIsoDuration makes one pass over the characters, adding each number times
 * the scale of its designator. Neither function keeps any state between calls.
 */
package app.manifest

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Utilities to parse ISO 8601 timestamp.
 */
object IsoTimeUtils {
    /**
     * Check if given date is a valid date according to
     * https://www.w3.org/TR/NOTE-datetime (YYYY-MM-DD)
     * (note, RFC 3339 is more strict than ISO 8601, so this function matches for ISO 8601)
     */
    @JvmStatic
    fun isValidDate(date: String): Boolean {
        // Accepts a four-digit year, then an optional month and day, then an optional T time with
        // minutes, seconds, a fraction and a Z or ±hh:mm offset.
        val regexp = Regex("^\\d{4}(-\\d{2}){0,2}?((^|T)\\d{2}(:\\d{2}(:\\d{2}(\\.\\d+)?)?)?(Z|[\\+|-]\\d{2}:\\d{2})?)?\$")
        if (!regexp.matches(date)) {
            return false
        }

        // Now we'll check if the date is correct
        val t = date.split("T").filter { it.isNotBlank() }

        // Date
        val d = t[0].split("-")
        // Non-lenient parsing rejects dates that do not exist: "2021-02-30" throws, so the method
        // returns false.
        val err: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // set isLenient to false to be strict %-/
        err.isLenient = false
        // A missing month or day defaults to 01, so "2021" is checked as "2021-01-01".
        val parseDate = d[0] + "-" +
            (if (d.size > 1) d[1] else "01") + "-" +
            (if (d.size > 2) d[2] else "01")
        try {
            err.parse(parseDate)
        } catch (e: Exception) {
            return false
        }
        if (t.size > 1) {
            // Time
            val b = t[1]
                .substringBefore(".")
                .substringBefore("Z")
                .substringBefore("+")
                .substringBefore("-")
                .split(":").filter { it.isNotBlank() }
            // The fraction and zone are stripped first, so "10:30:15.5+02:00" yields
            // ["10","30","15"]. A part that is not a number becomes -1 and fails the check.
            val h = b[0].toIntOrNull() ?: -1
            if (h < 0 || h > 23) return false
            if (b.size > 1) {
                val m = b[1].toIntOrNull() ?: -1
                if (m < 0 || m > 59) return false
                if (b.size > 2) {
                    val s = b[2].toIntOrNull() ?: -1
                    // The cap is 59, so a leap second of 60 is rejected.
                    if (s < 0 || s > 59) return false
                }
            }
        }
        return true
    }

    /**
     * Parse ISO 8601 duration
     */
    @JvmStatic
    fun parseIsoDuration(isoDuration: String): Double {
        // Average days in a month (365.2425 / 12) and in a Gregorian year, so years and months
        // convert to fractional days.
        val durationMo = 30.436875
        val durationY = 365.2425
        // Commas are accepted as decimal separators.
        val u = isoDuration.replace(",", ".")
        var duration: Double = 0.0
        var temp = 0
        var isTime = false
        // The variable temp marks where the pending number starts. Each designator reads the slice
        // from temp up to itself, then moves temp past itself.
        for (i in (0..u.lastIndex)) {
            when (u[i]) {
                'T' -> {
                    isTime = true
                    temp = i + 1
                }
                'Y' -> {
                    // A slice that is not a number adds 0 instead of failing.
                    duration += ((u.slice(temp until i).toDoubleOrNull() ?: 0.0) * durationY * 24 * 3600) * 1000
                    temp = i + 1
                }
                'M' -> {
                    val n = u.slice(temp until i).toDoubleOrNull() ?: 0.0
                    // M means minutes after T and months before it: "PT1M" gives 60000, while
                    // "P1M" gives about 2629746000.
                    duration += if (isTime) n * 60 * 1000 else n * durationMo * 24 * 3600 * 1000
                    temp = i + 1
                }
                'D' -> {
                    duration += ((u.slice(temp until i).toDoubleOrNull() ?: 0.0) * 24 * 3600) * 1000
                    temp = i + 1
                }
                'H' -> {
                    duration += ((u.slice(temp until i).toDoubleOrNull() ?: 0.0) * 3600) * 1000
                    temp = i + 1
                }
                'S' -> {
                    duration += (u.slice(temp until i).toDoubleOrNull() ?: 0.0) * 1000
                    temp = i + 1
                }
                'P' -> {
                    temp = i + 1
                }
            }
        }
        // The result is in milliseconds, for example "P1DT2H" gives 86400000 + 7200000 = 93600000.
        return duration
    }
}
