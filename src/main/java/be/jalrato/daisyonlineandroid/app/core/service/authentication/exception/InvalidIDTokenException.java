/*
 * Stateless checked exception; callers can tell it apart only by type.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication.exception;

public class InvalidIDTokenException extends Exception {
}
