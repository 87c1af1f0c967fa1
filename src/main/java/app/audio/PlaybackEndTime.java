/*
 * End time as a closed choice between a concrete int (TimeValue) and a marker for the end of the
 * source (TimeEndOfSource). Callers tell them apart by type.
 */
package app.audio;

import app.navigation2.TextUtil2;

public abstract class PlaybackEndTime {
    public PlaybackEndTime() {}
    /**
     * The int argument is ignored and only delegates to the no-arg constructor; both subclasses
     * call super(0).
     */
    public PlaybackEndTime(int i) {this();}

    public static final class TimeValue extends PlaybackEndTime {
        public final int value;
        public final boolean equals(Object obj) {
            if (this == obj) return true;

            // Only another PlaybackEndTime.TimeValue can match; a PlaybackTime.TimeValue with the
            // same value is a different class and never equal, though both print
            // "Time(value=...)".
            return obj instanceof TimeValue && value == ((TimeValue)obj).value;
        }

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

    public static final class TimeEndOfSource extends PlaybackEndTime {
        /**
         * The constructor is public, so other instances can exist, but equals accepts any
         * TimeEndOfSource and hashCode is constant, so all of them act as one value in maps and
         * sets.
         */
        public static final TimeEndOfSource INSTANCE = new TimeEndOfSource();
        @Override public final boolean equals(Object obj) {return this == obj || obj instanceof TimeEndOfSource;}
        @Override public final int hashCode() {return -1403074900;}
        @Override public final String toString() {return "TimeEndOfSource";}
        public TimeEndOfSource() {super(0);}
    }
}
