/*
 * Checked exception carrying only a message; AsyncDaisyBook.open passes it on to callers.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

public class DaisyBookException extends Exception {
    public DaisyBookException(String message) {
        super(message);
    }
}
