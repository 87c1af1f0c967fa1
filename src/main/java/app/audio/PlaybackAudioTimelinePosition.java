/*
 * Immutable pair locating a point in audio playback: a segment index plus an offset inside that
 * segment. Two positions are equal only when both ints match.
 */
package app.audio;

import app.navigation2.TextUtil2;

public final class PlaybackAudioTimelinePosition {
    public final int audioSegmentIndex;
    public final int offsetWithinSegmentMs;

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaybackAudioTimelinePosition)) return false;
        PlaybackAudioTimelinePosition playbackaudiotimelineposition = (PlaybackAudioTimelinePosition)o;
        if(audioSegmentIndex != playbackaudiotimelineposition.audioSegmentIndex) return false;
        return offsetWithinSegmentMs == playbackaudiotimelineposition.offsetWithinSegmentMs;
    }

    public final int hashCode() {
        // Integer.hashCode returns the int itself, so the hash is offset + 31 * index: index 2,
        // offset 500 gives 562. Pairs such as (0, 31) and (1, 0) share a hash but equals still
        // separates them.
        return Integer.hashCode(offsetWithinSegmentMs) + Integer.hashCode(audioSegmentIndex) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("PlaybackAudioTimelinePosition(audioSegmentIndex=");
        sb.append(audioSegmentIndex);
        sb.append(", offsetWithinSegmentMs=");
        return TextUtil2.appendIntAndChar(sb, offsetWithinSegmentMs, ')');
    }

    /**
     * Index first, offset second; both are plain ints, so a swapped call still compiles.
     */
    public PlaybackAudioTimelinePosition(int index, int offsetMs) {
        this.audioSegmentIndex = index;
        this.offsetWithinSegmentMs = offsetMs;
    }
}
