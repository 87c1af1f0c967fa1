/*
 * IllegalArgumentException whose no-argument constructor always sets the message "invalid
 * viewType".
 */
package be.jalrato.daisyonlineandroid.app.ui.list.exceptions;

public class InvalidViewTypeException extends IllegalArgumentException {

    public InvalidViewTypeException() {
        super("invalid viewType");
    }
}
