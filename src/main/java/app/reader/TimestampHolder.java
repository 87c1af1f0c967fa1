/*
 * Single shared long timestamp, which is 0 until a caller assigns it.
 */
package app.reader;

public final class TimestampHolder {

    public static long timestamp;

}
