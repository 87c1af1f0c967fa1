/*
 * Stateless checked exception; InvalidAccessTokenRecovery matches it to request new tokens.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication.exception;

public class InvalidAccessTokenException extends Exception {
}
