/*
 * Shared global integer starting at 0, set and read through static accessors with no range check.
 */
package app.reader;

public final class ZoomLevelState {

    public static int value = 0;

    public static final void setValue(int value) {
        ZoomLevelState.value = value;
    }

    public static final int getValue() {
        return ZoomLevelState.value;
    }

}
