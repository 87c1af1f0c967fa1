/*
 * Shared global integer starting at 0, read and replaced through static accessors; nothing here
 * increments it.
 */
package app.reader;

public final class AnnotationIdCounter {

    public static int value = 0;

    public static final void setValue(int value) {
        AnnotationIdCounter.value = value;
    }

    public static final int getValue() {
        return AnnotationIdCounter.value;
    }
}
