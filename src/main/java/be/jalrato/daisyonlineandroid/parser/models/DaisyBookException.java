/*
 * Checked exception that carries only a message, handed to Exception's constructor.
 */
package be.jalrato.daisyonlineandroid.parser.models;

public class DaisyBookException extends Exception {

    public DaisyBookException(String message) {
        super(message);
    }
}
