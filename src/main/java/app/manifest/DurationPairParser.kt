/*
 * Turns a "start,end" text of seconds into a TimeInterval in milliseconds, reading each bound as a
 * double or int and truncating toward zero; any bound that does not parse rejects the whole text.
 */
package app.manifest

import app.navigation.TimeInterval

object DurationPairParser {
    fun parseRange(valueString: String): TimeInterval? {
        // Only the first two comma parts count: "1.5,3,9" gives 1500 and 3000.
        val timeParts = valueString.split(",").take(2)
        val endTime = timeParts.getOrNull(1)?.takeIf { it.isNotBlank() }?.let { endStr ->
            endStr.toDoubleOrNull()?.let { (it * 1000).toInt() }
                ?: endStr.toIntOrNull()?.let { it * 1000 }
                ?: return null
        }

        val startTime = timeParts.getOrNull(0)?.takeIf { it.isNotBlank() }?.let {
            it.toDoubleOrNull()?.let { value -> (value * 1000).toInt() }
                ?: it.toIntOrNull()?.let { value -> value * 1000 }
                ?: return null
        }
        
        // At least one of the bounds must be present
        if (startTime == null && endTime == null) {
            return null
        }

        // ",4" gives (0, 4000); "2" keeps a null end.
        return if (startTime == null) {
            TimeInterval(0, endTime)
        } else {
            TimeInterval(startTime, endTime)
        }
    }
}
