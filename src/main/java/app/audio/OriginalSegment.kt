/*
 * Describes one source segment by index, start time, end mode and approximate duration, with value
 * equality and a way to express its end relative to its start.
 */
package app.audio

class OriginalSegment(
    val segmentIndex: Int,
    var startMs: Int,
    var endMs: PlaybackEndTime,
    val playToEndOfFile: Boolean,
    val approximateDurationMs: Int
) {
    /**
     * Equality and hashCode cover all five fields, including the mutable startMs and endMs, so
     * changing those alters the hash of an object already stored in a hash-based collection.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OriginalSegment) return false

        if (segmentIndex != other.segmentIndex) return false
        if (startMs != other.startMs) return false
        if (endMs != other.endMs) return false
        if (playToEndOfFile != other.playToEndOfFile) return false
        if (approximateDurationMs != other.approximateDurationMs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = segmentIndex
        result = 31 * result + startMs
        result = 31 * result + endMs.hashCode()
        result = 31 * result + playToEndOfFile.hashCode()
        result = 31 * result + approximateDurationMs
        return result
    }

    override fun toString(): String {
        return "OriginalSegment(originalSegmentIndex=" + this.segmentIndex + ", " +
                "startMs=" + this.startMs + ", " +
                "endMs=" + this.endMs + ", " +
                "playToEndOfFile=" + this.playToEndOfFile + ", " +
                "approximateDurationMs=" + this.approximateDurationMs + ")"
    }

    /**
     * Converts the end into a duration from startMs: end of source becomes an unset time, and an
     * end of 5000 with startMs 2000 gives 3000.
     */
    fun resolveEndMode(): PlaybackTime {
        when (val end = endMs) {
            is PlaybackEndTime.TimeEndOfSource -> return PlaybackTime.TimeUnset.INSTANCE
            is PlaybackEndTime.TimeValue -> return PlaybackTime.TimeValue(end.value - startMs)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
