package be.jalrato.daisyonlineandroid.app.core.player.misc;

import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.ParseTime;

import java.util.List;

/**
 * Computes the total book duration once, at construction.
 */
public class DurationCalculator {

    private final double duration;

    public DurationCalculator(ParseInfo parseInfo) {
        duration = calculateDuration(parseInfo);
    }

    /**
     * Calculates the duration of a given {@link ParseInfo} object
     *
     * @param parseInfo ParseInfo object to calculate the duration for
     * @return duration in seconds
     */
    private double calculateDuration(ParseInfo parseInfo) {
        double duration = 0;
        if (parseInfo != null) {
            List<ParseTime> parseTimes = parseInfo.getParseTimes();
            // The end of the last parse time is the book length. For example, start 3600 plus
            // duration 120 gives 3720 seconds. A null parseInfo or an empty list gives 0.
            if (parseTimes.size() > 0) {
                ParseTime parseTime = parseTimes.get(parseTimes.size() - 1);
                duration = parseTime.getStartTime() + parseTime.getDuration();
            }
        }

        return duration;
    }

    /**
     * Returns the calculated duration
     *
     * @return duration in seconds
     */
    public double getDuration() {
        return duration;
    }
}
