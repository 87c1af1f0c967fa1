/*
 * One step of a running hash over a String: (hashCode + value) * multiplier.
 */
package app.manifest;

public final class StringHashCombiner {

    public static int combineHash(String previousHashCode, int value, int multiplier) {
        // A null string throws NullPointerException, and overflow wraps as int arithmetic does.
        return (previousHashCode.hashCode() + value) * multiplier;
    }

}
