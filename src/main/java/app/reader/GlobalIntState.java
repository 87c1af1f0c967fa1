/*
 * Shared global integer starting at 1, read and replaced through static accessors.
 */
package app.reader;

public final class GlobalIntState {

    public static int value;

    static {
        // 100 / 100 is integer division, so the start value is 1.
        value = 100 / 100;
    }

    public static final void setValue(int value) {
        GlobalIntState.value = value;
    }

    public static final int getValue() {
        return GlobalIntState.value;
    }

}
