package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Time stored as seconds in a float. It accepts clock values such as 2:59:33 (2*3600 + 59*60 + 33
 * = 10773 s) and timecounts such as 1.5h, 3min, 20s, 500ms or a bare number.
 */
public class ClockValue {

    private static String CLOCK_VALUE_DELIMITER = ":";
    private static int MINIMUM_CLOCK_VALUE_LEN = 2;
    private static int MAXIMUM_CLOCK_VALUE_LEN = 3;
    private static String TIMECOUNT_HOURS_POSTFIX = "h";
    private static String TIMECOUNT_MINUTES_POSTFIX = "min";
    private static String TIMECOUNT_SECONDS_POSTFIX = "s";
    private static String TIMECOUNT_MILLISECONDS_POSTFIX = "ms";
    private static String PREFIX = "npt=";
    private float timeInSeconds;

    /**
     * accepts seconds as input
     *
     * @param time value in seconds
     */
    public ClockValue(float time) {
        timeInSeconds = time;
    }

    /** accepts a time notation, either a clock value or a timecount.
     * @param time  time notation, optionally prefixed with "npt="
     * @throws ClockValueFormatException throws an exception if the provided input is not a valid time indication
     * */
    public ClockValue(String time)throws ClockValueFormatException {
        // The double result is narrowed to float.
        timeInSeconds = (float) this.parse(time);
    }

    public float getTotalInSeconds() {
        return timeInSeconds;
    }

    /**
     * parses the provided input and returns a double value of the time indication in seconds.
     * @param timeNotation clock value or timecount notation
     * @return time in seconds representation
     * @throws ClockValueFormatException an exception is thrown when the provided input is not a valid time indication.
     * input might be null or invalid
     */
    private double parse(String timeNotation) throws ClockValueFormatException{
        if(timeNotation == null) {
            throw new ClockValueFormatException("invalid format timeNotation was null");
        }

        // Lowercasing lets "NPT=" and unit suffixes like "MS" match. Every "npt=" is removed, not
        // just a leading one.
        timeNotation = timeNotation.toLowerCase().replace(PREFIX, "");

        List<String> valueList = Arrays.asList(timeNotation.split(CLOCK_VALUE_DELIMITER));
        // Reversed so that index 0 is seconds, 1 minutes and 2 hours, matching the TimeUnit
        // ordinals.
        Collections.reverse(valueList);

        try {
            // Two or three parts make a clock value, one part a timecount; anything else is
            // invalid.
            if (valueList.size() >= MINIMUM_CLOCK_VALUE_LEN && valueList.size() <= MAXIMUM_CLOCK_VALUE_LEN) {
                //clock value, ex 2:59:33
                //so its handled from right to left: first is seconds next minutes and hours is optional
                return fromClockValue(valueList);
            } else if (valueList.size() == 1) {
                return fromTimeCount(timeNotation);
            }
        }catch (java.lang.NumberFormatException e) {
            throw new ClockValueFormatException("invalid format " + timeNotation);
        }

        throw new ClockValueFormatException("invalid format " + timeNotation);
    }

    /**
     * converts a list of time values to seconds
     * */
    private double fromClockValue(List<String> valueList) throws java.lang.NumberFormatException {
        double result = 0;
        result += getTimeUnitValue(valueList, TimeUnit.HOUR) * 3600;
        result += getTimeUnitValue(valueList, TimeUnit.MINUTE) * 60;
        result += getTimeUnitValue(valueList, TimeUnit.SECOND);
        return result;
    }

    /**
     * converts a single time notation to seconds
     * */
    private double fromTimeCount(String time) throws java.lang.NumberFormatException {
        double hours = 0;
        double minute = 0;
        double seconds = 0;
        double ms = 0;

        if (time.endsWith(TIMECOUNT_HOURS_POSTFIX)) {
            String temp = time.replaceFirst(TIMECOUNT_HOURS_POSTFIX, "");
            hours = Double.parseDouble(temp);
        } else if (time.endsWith(TIMECOUNT_MINUTES_POSTFIX)) {
            String temp = time.replaceFirst(TIMECOUNT_MINUTES_POSTFIX, "");
            minute = Double.parseDouble(temp);
        } else if (time.endsWith(TIMECOUNT_MILLISECONDS_POSTFIX)) {
            String temp = time.replaceFirst(TIMECOUNT_MILLISECONDS_POSTFIX, "");
            // Fractional milliseconds are dropped: 1500.7ms gives 1500, which is 1.5 s.
            ms = Math.floor(Double.parseDouble(temp));
        } else if (time.endsWith(TIMECOUNT_SECONDS_POSTFIX)) {
            String temp = time.replaceFirst(TIMECOUNT_SECONDS_POSTFIX, "");
            seconds = Double.parseDouble(temp);
        } else {
            // With no suffix the value is seconds, e.g. 12.5 gives 12.5.
            seconds = Double.parseDouble(time);
        }

        return (hours * 3600) + (minute * 60) + seconds + (ms / 1000);
    }

    private double getTimeUnitValue(List<String> valueList, TimeUnit timeUnit) throws java.lang.NumberFormatException {
        double value = 0;
        // Missing leading parts count as 0, so 1:30 gives 90 s.
        if (timeUnit.ordinal() < valueList.size()) {
            if (timeUnit == TimeUnit.SECOND) {
                // Only seconds may be fractional. Minutes and hours must be integers.
                value = Double.parseDouble(valueList.get(timeUnit.ordinal()));
            } else {
                value = Integer.parseInt(valueList.get(timeUnit.ordinal()));
            }
        }
        // Minutes and seconds must lie in 0 to below 60; hours are unbounded.
        if (timeUnit != TimeUnit.HOUR && (value < 0 || value >= 60)) {
            throw new java.lang.NumberFormatException();
        }
        return value;
    }


    /**
     * Order matters: ordinals are used as indexes into the reversed part list.
     */
    private enum TimeUnit {
        SECOND,
        MINUTE,
        HOUR;
    }

    public static class ClockValueFormatException extends IllegalArgumentException {

        public ClockValueFormatException(String template) {
            super(template);
        }
    }
}
