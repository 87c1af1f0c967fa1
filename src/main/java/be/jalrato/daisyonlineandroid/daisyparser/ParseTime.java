package be.jalrato.daisyonlineandroid.daisyparser;

import java.io.Serializable;

/**
 * An object that says when (at which pos.)
 * Daisy structure resides and how long.
 */
public class ParseTime implements Serializable {
    /**
     * Start and duration are stored as given, with no unit conversion here.
     */
    private final double startTime;
    private final double duration;

    public ParseTime(double startTime, double duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getDuration() {
        return duration;
    }
}
