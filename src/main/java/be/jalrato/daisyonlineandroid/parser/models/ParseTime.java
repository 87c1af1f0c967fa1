/*
 * Immutable, serializable pair of a start time and a duration, both doubles, set once in the
 * constructor and only read afterwards.
 */
package be.jalrato.daisyonlineandroid.parser.models;

import java.io.Serializable;

public class ParseTime implements Serializable {
    private final double startTime;
    private final double duration;

    public ParseTime(double start, double duration) {
        startTime = start;
        this.duration = duration;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getDuration() {
        return duration;
    }
}
