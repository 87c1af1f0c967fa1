/*
 * Playback time as either a concrete int (TimeValue) or the TimeUnset marker for no value. Code
 * branches on the subclass to know which case applies.
 */
package app.audio;

import app.navigation2.TextUtil2;

public abstract class PlaybackTime {
    public PlaybackTime() {}
    public PlaybackTime(int i) {this();}

    public static final class TimeValue extends PlaybackTime {
        public final int value;
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            // Guards the cast below; a TimeEndOfSource or PlaybackEndTime.TimeValue fails here and
            // returns false.
            if (!(obj instanceof TimeValue)) return false;

            return value == ((TimeValue)obj).value;
        }

        /**
         * Integer.hashCode(value) is value itself, so a TimeValue of -1572776861 hashes like
         * TimeUnset; equals still keeps them apart.
         */
        @Override public final int hashCode() {return Integer.hashCode(this.value);}

        @Override public final String toString() {
            StringBuilder sb = new StringBuilder("Time(value=");
            return TextUtil2.appendIntAndChar(sb, this.value, ')');
        }

        public TimeValue(int i) {
            super(0);
            this.value = i;
        }
    }

    public static final class TimeUnset extends PlaybackTime {
        public static final TimeUnset INSTANCE = new TimeUnset();
        /**
         * Any TimeUnset equals any other, and the hash is constant, so instances made through the
         * public constructor behave the same as INSTANCE.
         */
        @Override public final boolean equals(Object o) {return this == o || o instanceof TimeUnset;}
        @Override public final int hashCode() {return -1572776861;}
        @Override public final String toString() {return "TimeUnset";}
        public TimeUnset() {super(0);}
    }
}
